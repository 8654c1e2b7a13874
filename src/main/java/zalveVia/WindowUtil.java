package zalveVia;

import java.awt.Desktop;
import java.awt.Window;
import java.net.URI;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Window helpers: the look and feel, centring, and opening web pages.
 */
public class WindowUtil
{

  /**
   * Uses the system look and feel; if it can't be set, the default stays.
   */
  public static void initLookAndFeel()
  {
    try
    {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch(Exception ex)
    {
    }
  }


  public static void centerWindow(Window window)
  {
    // A null reference centres the window on the screen.
    window.setLocationRelativeTo(null);
  }


  /**
   * Opens the address in the system browser. Where no browser can be opened, a message names the
   * address instead.
   */
  public static void openUrl(String url)
  {
    try
    {
      // Any failure, such as no desktop support or a malformed URI, ends in the message below.
      Desktop.getDesktop().browse(new URI(url));
    }
    catch(Exception ex)
    {
      JOptionPane.showMessageDialog(null,
                                    "Your web browser could not be opened. Please visit:\n" + url,
                                    "Open Web Page",
                                    JOptionPane.INFORMATION_MESSAGE);
    }
  }

}
