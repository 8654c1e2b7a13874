package zalveVia;

import java.net.URL;

/**
 * Receives clicks on a LinkLabel.
 */
public interface LinkListener
{
  /**
   * url is null when the label's href was missing or malformed.
   */
  public void linkClicked(URL url, String linkText);
}
