/*
 * Checks two rules of the options dialog, each on a dialog built on the event thread from fresh
 * settings: the set width spinner follows the preview size, and the compression combo box maps
 * levels to entries and back.
 */
package zalveVia;

import static org.junit.jupiter.api.Assertions.*;
import static zalveVia.Gui.*;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;

import zalveVia.display.DisplaySettings;

class PreviewOptionsDialogTest
{

  private static PreviewOptionsDialog dialog(int level) throws Exception
  {
    DisplaySettings settings = new DisplaySettings();
    settings.setCompressionLevel(level);
    return edt(() -> new PreviewOptionsDialog(null, settings));
  }

  @Test
  void setWidthStaysTwoPastThePreviewSize() throws Exception
  {
    PreviewOptionsDialog dialog = dialog(-1);
    List<JSpinner> spinners = all(dialog.getContentPane(), JSpinner.class);
    // Raising the preview to 700 lifts the set width to 702; lowering it to 100 leaves 702, so the
    // width rises with the preview but does not fall with it.
    edt(() -> { spinners.get(0).setValue(700); return null; });
    assertEquals(702, spinners.get(1).getValue());
    edt(() -> { spinners.get(0).setValue(100); return null; });
    assertEquals(702, spinners.get(1).getValue());
  }

  @Test
  void compressionLevelsMapToTheirEntriesAndBack() throws Exception
  {
    // Each pair is a level and its combo box entry: 9 is entry 0, the default -1 entry 1, and 1
    // entry 2.
    int[][] levelAndEntry = {{9, 0}, {-1, 1}, {1, 2}};
    for(int[] pair : levelAndEntry)
    {
      PreviewOptionsDialog dialog = dialog(pair[0]);
      assertEquals(pair[1], find(dialog.getContentPane(), JComboBox.class, b -> true).getSelectedIndex());
      edt(() -> { dialog.applySettings(); return null; });
      assertEquals(pair[0], dialog.getResult().getCompressionLevel());
    }
  }

}
