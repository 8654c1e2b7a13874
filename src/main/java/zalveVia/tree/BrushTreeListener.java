/*
 * Callbacks a BrushTree sends; its double-click handler calls onBrushFileChecked, passing true
 * when the node is a folder.
 */
package zalveVia.tree;

import javax.swing.JTree;

/**
 * Receives the choices made in a BrushTree.
 */
public interface BrushTreeListener
{
  public void onBrushFileChecked(BrushFileNode node, boolean isBranch);
  public void onFolderChecked(JTree.DynamicUtilTreeNode node, boolean isBranch);
  public void onBrushFileUnchecked(BrushFileNode node, boolean isBranch);
  public void onFolderUnchecked(JTree.DynamicUtilTreeNode node, boolean isBranch);
}
