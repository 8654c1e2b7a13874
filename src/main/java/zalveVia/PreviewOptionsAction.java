package zalveVia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import zalveVia.display.DisplaySettings;

/**
 * The Adjust Preview Options button: shows the options dialog; Ok makes its values those of
 * every later load.
 */
public class PreviewOptionsAction implements ActionListener
{

  private ZalveVia viewer;



  public PreviewOptionsAction(ZalveVia viewer)
  {
    this.viewer = viewer;
  }


  public void actionPerformed(ActionEvent e)
  {
    PreviewOptionsDialog dialog = new PreviewOptionsDialog(viewer.frame, viewer.previewSettings);
    // Returns only once the dialog hides, so the result below is final.
    dialog.showDialog();

    // The loader keeps the settings object it was built with, so Ok copies into that object.
    DisplaySettings result = dialog.getResult();
    // Null after Cancel or the window's close box; the settings are left as they were.
    if(result != null)
    {
      // Each field must be copied here; a field not listed keeps its old value.
      DisplaySettings settings = viewer.previewSettings;
      settings.setPreviewSize(result.getPreviewSize());
      settings.setShowDimensions(result.isShowDimensions());
      settings.setMaxSetWidth(result.getMaxSetWidth());
      settings.setCombineSets(result.isCombineSets());
      settings.setCompressionLevel(result.getCompressionLevel());
      settings.setBackgroundColor(result.getBackgroundColor());
      settings.setForegroundColor(result.getForegroundColor());
    }
  }

}
