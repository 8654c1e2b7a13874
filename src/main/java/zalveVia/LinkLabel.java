package zalveVia;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;

/**
 * A label showing an HTML link. A click passes the href's URL (null if it is malformed) and the
 * link's text to the listener.
 */
public class LinkLabel extends JLabel
{

  private URL url;
  private String linkText;



  public LinkLabel(String html, final LinkListener listener)
  {
    super(html);
    this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

    // Takes the first quoted href; one that is absent or not a valid URL leaves url null.
    Matcher href = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
    try
    {
      url = href.find() ? new URL(href.group(1)) : null;
    }
    catch(MalformedURLException ex)
    {
      url = null;
    }
    // The link text is the HTML with every tag removed: "<a href=...>Go</a>" gives "Go".
    linkText = html.replaceAll("<[^>]*>", "");

    this.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        listener.linkClicked(url, linkText);
      }
    });
  }

}
