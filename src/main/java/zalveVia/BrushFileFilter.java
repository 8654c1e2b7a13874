package zalveVia;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts brush set files: files whose name ends in .abr, in any case.
 */
public class BrushFileFilter implements FileFilter
{

  /**
   * The panel that scans with this filter; the filter needs nothing from it.
   */
  public BrushFileFilter(ZalveVia owner)
  {
  }


  public boolean accept(File file)
  {
    // A folder named like sub.abr is skipped, and Y.ABR counts as well as x.abr.
    return file.isFile() && file.getName().toLowerCase().endsWith(".abr");
  }

}
