package zalveVia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The Add Another Directory button: lists the .abr files of a chosen folder in the tree.
 */
public class AddDirectoryAction implements ActionListener
{

  private ZalveVia viewer;



  public AddDirectoryAction(ZalveVia viewer)
  {
    this.viewer = viewer;
  }


  public void actionPerformed(ActionEvent e)
  {
    String dir = viewer.chooseDirectory();
    // Null means no folder was chosen, as on Cancel; the tree then stays as it was.
    if(dir != null)
    {
      viewer.scanDirectory(dir);
    }
  }

}
