package zalveVia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The options dialog's Cancel button: hides the dialog and changes nothing.
 */
public class OptionsCancelAction implements ActionListener
{

  private PreviewOptionsDialog dialog;



  public OptionsCancelAction(PreviewOptionsDialog dialog)
  {
    this.dialog = dialog;
  }


  public void actionPerformed(ActionEvent e)
  {
    // Closes without applying, so the settings keep their earlier values.
    dialog.closeDialog();
  }

}
