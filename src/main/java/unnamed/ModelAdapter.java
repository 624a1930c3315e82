package unnamed;

public class ModelAdapter extends BasePresenter<RequestTarget> {

    public ModelAdapter(RequestTarget target) {
        attach(target);
    }
}
