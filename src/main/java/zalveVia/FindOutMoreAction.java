package zalveVia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The Find Out More button: shows the About dialog.
 */
public class FindOutMoreAction implements ActionListener
{

  private ZalveVia viewer;



  public FindOutMoreAction(ZalveVia viewer)
  {
    this.viewer = viewer;
  }


  public void actionPerformed(ActionEvent e)
  {
    // Each press builds a new dialog, owned by the viewer's frame.
    new AboutDialog(viewer.frame).showDialog();
  }

}
