/*
 * Plain holder for six handler references of different types, each readable through a getter. Only
 * the message, session and close handlers have setters, so the input, output and error handlers
 * are assigned directly on their public fields.
 */
package unnamed;

public class HandlerRegistry
{
  public HttpMethod messageHandler;
  public PathPattern sessionHandler;
  public RequestCondition inputHandler;
  public RequestCondition outputHandler;
  public MediaType errorHandler;
  public MediaType closeHandler;
  
  public MediaType getErrorHandler()
  {
    return this.errorHandler;
  }
  
  public RequestCondition getOutputHandler()
  {
    return this.outputHandler;
  }
  
  public HttpMethod getMessageHandler()
  {
    return this.messageHandler;
  }
  
  public RequestCondition getInputHandler()
  {
    return this.inputHandler;
  }
  
  public PathPattern getSessionHandler()
  {
    return this.sessionHandler;
  }
  
  public MediaType getCloseHandler()
  {
    return this.closeHandler;
  }
  
  public void setMessageHandler(HttpMethod messageHandler)
  {
    this.messageHandler = messageHandler;
  }
  
  public void setSessionHandler(PathPattern sessionHandler)
  {
    this.sessionHandler = sessionHandler;
  }
  
  public void setCloseHandler(MediaType closeHandler)
  {
    this.closeHandler = closeHandler;
  }
}
