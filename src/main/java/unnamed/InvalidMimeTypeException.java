/*
 * Signals a rejected MIME type string. It keeps the offending value and puts it, quoted, into the
 * message together with the reason.
 */
package unnamed;

public class InvalidMimeTypeException
  extends IllegalArgumentException
{
  public final String mimeType;
  
  public InvalidMimeTypeException(String mimeType, String reason)
  {
    super("Invalid mime type \"" + mimeType + "\": " + reason);
    this.mimeType = mimeType;
  }
  
  public String getMimeType()
  {
    return this.mimeType;
  }
}
