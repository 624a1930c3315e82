package unnamed;

public class AboutPresenter extends BasePresenter<AboutView> {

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
