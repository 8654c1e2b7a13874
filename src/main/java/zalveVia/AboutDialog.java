/*
 * Builds a modal about box showing a title block, the icon held in ZalveVia.appIcon, a clickable
 * link and an Ok button. The constructor lays out the content and centres the dialog. After that,
 * showDialog, closeDialog, the close box and the link callback only change visibility or open a
 * fixed web address. The dialog is hidden rather than disposed, so one instance can be shown
 * again.
 */
package zalveVia;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The dialog is its own window listener and link listener, so the close box and the link label
 * call back into this object.
 */
public class AboutDialog extends JDialog implements LinkListener, WindowListener
{

  private JButton okButton;



  public AboutDialog(JFrame jfr)
  {
    // The true flag makes the dialog modal, so showDialog blocks its caller until the dialog is
    // hidden again.
    super(jfr, "About ABRView", true);

    this.addWindowListener(this);
    this.add(createContentPanel(), BorderLayout.CENTER);
    // pack must run before centring, because centring needs the final size.
    this.pack();
    WindowUtil.centerWindow(this);
  }


  private JPanel createContentPanel()
  {
    JPanel panel = new JPanel(new BorderLayout());
    JPanel headerPanel = new JPanel(new BorderLayout());

    // ZalveVia.appIcon must already be set when this runs; main sets it right after building the
    // main panel.
    headerPanel.add(new JLabel(new ImageIcon(ZalveVia.appIcon)), BorderLayout.EAST);

    JPanel titlePanel = new JPanel(new GridLayout(3, 1, 0, 0));
    titlePanel.add(new JLabel("ABRView", JLabel.CENTER));
    titlePanel.add(new JLabel("Version 1.0 - October 2007", JLabel.CENTER));
    titlePanel.add(new JLabel("Copyright: Jordan Sample", JLabel.CENTER));
    titlePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    headerPanel.add(titlePanel, BorderLayout.CENTER);
    headerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    panel.add(headerPanel, BorderLayout.NORTH);

    // The five rows hold the heading, the link, an empty spacer label and two lines of disclaimer
    // text.
    JPanel descPanel = new JPanel(new GridLayout(5, 1, 5, 5));
    descPanel.add(new JLabel("Subscribe to my free Photoshop Elements newsletter here:", JLabel.CENTER));

    LinkLabel newsletter = new LinkLabel(
      "<html><a href=\"http://www.brushpreview.example/newsletter.html\">www.brushpreview.example/newsletter.html</a></html>",
      this
    );
    newsletter.setHorizontalAlignment(LinkLabel.CENTER);
    newsletter.setFont(newsletter.getFont().deriveFont(Font.BOLD));
    descPanel.add(newsletter);

    descPanel.add(new JLabel("", JLabel.CENTER));
    descPanel.add(new JLabel("Use of this software is completely at your own ", JLabel.CENTER));
    descPanel.add(new JLabel("risk and comes without any warranty whatsoever.", JLabel.CENTER));
    descPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    panel.add(descPanel, BorderLayout.CENTER);

    JPanel buttonPanel = new JPanel(new GridLayout(1, 1, 5, 5));
    okButton = new JButton("Ok");
    okButton.addActionListener(new AboutOkAction(this));
    buttonPanel.add(okButton);
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    panel.add(buttonPanel, BorderLayout.SOUTH);

    return panel;
  }



  public void closeDialog()
  {
    this.setVisible(false);
  }


  public void showDialog()
  {
    this.setVisible(true);
  }


  public void windowActivated(WindowEvent e) { }
  public void windowClosed(WindowEvent e) { }

  public void windowClosing(WindowEvent e)
  {
    // Hiding instead of disposing keeps the dialog reusable through showDialog.
    this.setVisible(false);
  }

  public void windowDeactivated(WindowEvent e) { }
  public void windowDeiconified(WindowEvent e) { }
  public void windowIconified(WindowEvent e) { }
  public void windowOpened(WindowEvent e) { }


  public void linkClicked(URL url, String linkText)
  {
    // The url and linkText arguments are not read; the same fixed address opens whenever the link
    // fires.
    final String WEBSITE_PATH = "http://www.brushpreview.example/newsletter.html";
    WindowUtil.openUrl(WEBSITE_PATH);
  }


}
