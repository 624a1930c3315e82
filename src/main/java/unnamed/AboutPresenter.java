package unnamed;

import com.mm.switchphone.base.BasePresenterImpl;
public class AboutPresenter extends BasePresenterImpl<AboutView> {

    public AboutPresenter(AboutView view) {
        attachView(view);
    }

    public void onBackClick() {
        view.hideProgress();
    }

    public void showVersion() {
        String version = AppUtil.getVersionName(view.getContext());
        // "Unknown" gets a fixed message without the " V" prefix.
        if(version.equals("Unknown")){
            view.showToast("\u7248\u672c\u53f7:Unknown");
        }else {
            view.showToast(" V" + version);
        }
    }
}
