/*
 * Presenter that attaches the given RequestTarget as its view when constructed.
 */
package unnamed;

import com.mm.switchphone.base.BasePresenterImpl;
public class ModelAdapter extends BasePresenterImpl<RequestTarget> {

    public ModelAdapter(RequestTarget target) {
        attachView(target);
    }
}
