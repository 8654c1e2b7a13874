package zalveVia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The About dialog's Ok button: hides the dialog.
 */
public class AboutOkAction implements ActionListener
{

  /**
   * The dialog this Ok button closes, fixed when the button is built.
   */
  private AboutDialog dialog;



  public AboutOkAction(AboutDialog dialog)
  {
    this.dialog = dialog;
  }


  public void actionPerformed(ActionEvent e)
  {
    dialog.closeDialog();
  }

}
