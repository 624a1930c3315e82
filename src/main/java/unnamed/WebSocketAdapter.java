/*
 * Base for WebSocket handlers whose onStart does nothing; the settings go straight to
 * WebSocketBase.
 */
package unnamed;

public abstract class WebSocketAdapter extends WebSocketBase
{
  public WebSocketAdapter(WebSocketConfig settings)
  {
    super(settings);
  }
  
  @Override
  public void onStart()
    throws HttpErrorException
  {}
}
