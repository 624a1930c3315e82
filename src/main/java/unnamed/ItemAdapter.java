package unnamed;

import com.mm.switchphone.base.BasePresenterImpl;
/**
 * BasePresenter bound to a ContextProvider2, initialized from the constructor argument.
 */
public class ItemAdapter extends BasePresenterImpl<ContextProvider2> {
    public ItemAdapter(ContextProvider2 context) {
        attachView(context);
    }
}
