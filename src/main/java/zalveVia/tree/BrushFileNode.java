package zalveVia.tree;

import java.util.Vector;

import javax.swing.JTree;

/**
 * A tree node for a brush set file or a folder of them. Null children make a leaf (a file), a
 * Vector a branch (a folder). The node keeps the full path that its label may cut short.
 */
public class BrushFileNode extends JTree.DynamicUtilTreeNode
{

  private String filePath;



  public BrushFileNode(String label, Vector children, String path)
  {
    super(label, children);
    filePath = path;
  }


  /**
   * The untrimmed path, which BrushTree shows as the row's tooltip.
   */
  public String getFilePath()
  {
    return filePath;
  }

}
