package zalveVia.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeModel;

/**
 * The tree of brush set folders. A double-click on a node hands it to the listener, and a row's
 * tooltip is its node's full path.
 */
public class BrushTree extends JTree
{

  private BrushTreeListener listener;



  public BrushTree(TreeModel model, BrushTreeListener treeListener)
  {
    super(model);
    listener = treeListener;

    this.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        // A disabled tree still gets mouse events; it is disabled while a file loads.
        BrushFileNode node = nodeAt(e);
        if(e.getClickCount() == 2 && isEnabled() && node != null)
        {
          // A folder reports true and a file false; both go to the same callback.
          listener.onBrushFileChecked(node, !node.isLeaf());
        }
      }
    });
  }


  public String getToolTipText(MouseEvent e)
  {
    BrushFileNode node = nodeAt(e);
    // Null outside any row, so no tooltip shows.
    return node == null ? null : node.getFilePath();
  }


  private BrushFileNode nodeAt(MouseEvent e)
  {
    TreePath path = getPathForLocation(e.getX(), e.getY());
    // Nodes of any other type are ignored, for clicks and tooltips alike.
    if(path != null && path.getLastPathComponent() instanceof BrushFileNode)
    {
      return (BrushFileNode)path.getLastPathComponent();
    }
    return null;
  }

}
