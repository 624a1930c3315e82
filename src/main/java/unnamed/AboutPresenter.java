/*
 * Presenter for an about screen that attaches its view on construction, shows the app version as a
 * toast, and answers an update check by only hiding progress.
 */
package unnamed;

import com.mm.switchphone.base.BasePresenterImpl;
import com.mm.switchphone.utils.Misc;

public class AboutPresenter extends BasePresenterImpl<PresenterView> {

    public AboutPresenter(PresenterView view) {
        attachView(view);
    }

    public void checkUpdate() {
        view.hideProgress();
    }

    public void showVersion() {
        String version = Misc.getVersion(view.getContext());
        if(version.equals("Unknown")){
            view.showToast("\u7248\u672c\u53f7:Unknown");
        }else {
            view.showToast(" V" + version);
        }
    }
}
