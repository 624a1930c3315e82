/*
 * BasePresenterImpl specialised with Object, adding no members of its own.
 */
package unnamed;

import com.mm.switchphone.base.BasePresenterImpl;
public class UntypedAdapter extends BasePresenterImpl<Object> {}
