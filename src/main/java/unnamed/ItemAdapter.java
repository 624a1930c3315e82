package unnamed;

/**
 * BasePresenter bound to a ContextProvider2, initialized from the constructor argument.
 */
public class ItemAdapter extends BasePresenter<ContextProvider2> {
    public ItemAdapter(ContextProvider2 context) {
        initialize(context);
    }
}
