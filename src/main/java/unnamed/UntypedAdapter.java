package unnamed;

/**
 * BasePresenter with Object as its type argument. It adds nothing.
 */
public class UntypedAdapter extends BasePresenter<Object> {}
