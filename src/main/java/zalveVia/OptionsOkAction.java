package zalveVia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The options dialog's Ok button: applies the settings and hides the dialog.
 */
public class OptionsOkAction implements ActionListener
{

  private PreviewOptionsDialog dialog;



  public OptionsOkAction(PreviewOptionsDialog dialog)
  {
    this.dialog = dialog;
  }


  public void actionPerformed(ActionEvent e)
  {
    // Fills the dialog's result, which the opener copies once the dialog has hidden.
    dialog.applySettings();
  }

}
