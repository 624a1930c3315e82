package unnamed;

import com.mm.switchphone.base.BasePresenterImpl;
/**
 * BasePresenter bound to a ContextProvider, initialized from the constructor argument.
 */
public class ContextPresenter extends BasePresenterImpl<ContextProvider> {
    public ContextPresenter(ContextProvider context) {
        attachView(context);
    }
}
