/*
 * Main window: a tree of folders holding brush set files on the left, a scrollable set preview
 * image on the right and a status line below. Checking a file leaf queues its path on a loader
 * that runs on a background thread, created once in the constructor. The LoadListener methods
 * disable the controls when a file starts, collect the names of generated images and show progress
 * in the frame title. When a file is done, they assemble the preview names into one set image
 * through SetImageBuilder and the shared image cache. The same settings object and cache given to
 * the loader are used for that build.
 */
package zalveVia;

import zalveVia.tree.BrushFileNode;
import zalveVia.tree.BrushTree;
import zalveVia.tree.BrushTreeListener;
import zalveVia.display.BrushSetLoader;
import zalveVia.display.DisplaySettings;
import zalveVia.display.ImageCache;
import zalveVia.display.LoadListener;
import zalveVia.display.SetImageBuilder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultTreeModel;

public class ZalveVia extends JPanel implements BrushTreeListener,
                                                  LoadListener,
                                                  LinkListener
{

  /**
   * The single loader and the thread it runs on; both are created and started in the constructor
   * and never replaced here.
   */
  private BrushSetLoader loader;
  private Thread loaderThread;

  /**
   * Package visible; the same object is given to the loader and is read by buildPreviewImage for
   * the set layout and the PNG compression level.
   */
  DisplaySettings previewSettings;
  private ImageCache imageCache;

  /**
   * The enclosing window; it is the parent for message dialogs, and its title shows load progress.
   */
  JFrame frame;

  /**
   * brushImageNames is cleared on every load start; previewImageNames is cleared only when sets
   * are not combined, so with combining on it builds up names across loads and the set image
   * covers all of them.
   */
  private Vector brushImageNames, previewImageNames; //Currently loaded brush file

  private LinkLabel websiteLink;
  private JSplitPane splitPane;
  private JPanel leftPanel, rightPanel;
  private JLabel statusLabel;

  private BrushTree brushTree;
  private DefaultTreeModel treeModel;
  private BrushFileNode rootNode;
  private JButton addDirectoryButton, previewOptionsButton, findOutMoreButton;

  private ImageIcon previewIcon;
  private BufferedImage previewImage;
  private JLabel previewLabel;

  private JScrollPane previewScroll;

  /**
   * Set by main after the panel is built. AboutDialog reads it, so it must be set before any about
   * dialog is created.
   */
  public static Image appIcon;



  public static void main(String[] args)
  {
    WindowUtil.initLookAndFeel();
    // Must run before the JFrame below is created, since it only affects frames created
    // afterwards.
    JFrame.setDefaultLookAndFeelDecorated(true);

    JFrame frame = new JFrame("ABRView - Brush Set (ABR) File Preview Tool");
    frame.add(new ZalveVia(frame));

    appIcon = Toolkit.getDefaultToolkit().getImage(ZalveVia.class.getResource("/ABRView.jpg"));
    frame.setIconImage(appIcon);

    frame.pack();
    // Centring comes after pack so it uses the packed size.
    WindowUtil.centerWindow(frame);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.setVisible(true);

  }


  public ZalveVia(JFrame jfr)
  {
    super();
    this.setLayout(new BorderLayout());

    // Both lists exist before the loader starts below, since onFileStart and the image callbacks
    // use them.
    brushImageNames = new Vector();
    previewImageNames = new Vector();

    frame = jfr;
    this.add(createHeaderPanel(), BorderLayout.NORTH);
    leftPanel = createTreePanel();
    rightPanel = createPreviewPanel();
    splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                               leftPanel, rightPanel);

    JPanel centerPanel = new JPanel(new BorderLayout());
    centerPanel.add(splitPane, BorderLayout.CENTER);
    this.add(centerPanel, BorderLayout.CENTER);

    this.statusLabel = new JLabel("Double click a brush set file to preview it");
    this.add(statusLabel, BorderLayout.SOUTH);

    // The settings and the cache are created before the loader, which is given both.
    previewSettings = new DisplaySettings();
    imageCache = new ImageCache("ABRViewImages");

    // The loader is started once and stays alive for the life of the panel; later loads go to it
    // through queueFile rather than to a new thread.
    loader = new BrushSetLoader(this, previewSettings, imageCache);
    loaderThread = new Thread(loader);
    loaderThread.start();

  }


  private JPanel createHeaderPanel()
  {
    JPanel headerPanel = new JPanel(new GridLayout(1, 2));
    headerPanel.setBackground(headerPanel.getBackground().darker());
    headerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    JLabel nameLabel = new JLabel("Jordan Sample", JLabel.LEFT);
    nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD));
    headerPanel.add(nameLabel);

    websiteLink = new LinkLabel("<html><a href=\"http://www.brushpreview.example\">" +
                                "www.brushpreview.example</a></html>",
                                this);

    websiteLink.setHorizontalAlignment(LinkLabel.RIGHT);
    websiteLink.setFont(websiteLink.getFont().deriveFont(Font.BOLD));
    headerPanel.add(websiteLink);

    return headerPanel;
  }



  private JPanel createTreePanel()
  {
    JPanel panel = new JPanel(new BorderLayout());
    JLabel label = new JLabel("Brush Set (ABR) Files:");
    panel.add(label, BorderLayout.NORTH);

    rootNode = new BrushFileNode("Brush File Folders", new Vector(), null);
    treeModel = new DefaultTreeModel(rootNode);
    brushTree = new BrushTree(treeModel, this);
    // A JTree shows tool tips only once it is registered with the ToolTipManager.
    ToolTipManager.sharedInstance().registerComponent(brushTree);
    // With the root hidden, each scanned folder appears as a top-level row.
    brushTree.setRootVisible(false);

    panel.add(new JScrollPane(brushTree), BorderLayout.CENTER);

    // Each default folder that exists and can be listed becomes a folder node; the others add
    // nothing.
    String[] folders = defaultFolders();
    for(String folder : folders)
    {
      scanDirectory(folder);
    }

    // Folders are inserted at index 0, so the last row is the first folder found, and only that
    // one is expanded. The check skips expansion when no folder was found.
    if(brushTree.getRowCount() > 0)
    {
      brushTree.expandRow(brushTree.getRowCount() - 1);
    }

    JPanel buttonPanel = new JPanel(new GridLayout(3, 1));

    addDirectoryButton = new JButton("Add Another Directory");
    addDirectoryButton.addActionListener(new AddDirectoryAction(this));
    buttonPanel.add(addDirectoryButton);

    previewOptionsButton = new JButton("Adjust Preview Options");
    previewOptionsButton.addActionListener(new PreviewOptionsAction(this));
    buttonPanel.add(previewOptionsButton);

    findOutMoreButton = new JButton("Find Out More");
    findOutMoreButton.addActionListener(new FindOutMoreAction(this));
    buttonPanel.add(findOutMoreButton);

    panel.add(buttonPanel, BorderLayout.SOUTH);
    return panel;
  }

  /**
   * Adds path as a folder node holding one leaf per entry that BrushFileFilter accepts; a path
   * that is not a directory adds nothing. The node keeps the full path, and only its label is
   * shortened.
   */
  final void scanDirectory(String path)
  {
    try
    {
      File rootDir = new File(path);

      if(rootDir.isDirectory())
      {
        // listFiles returns null when the directory can't be read, and then nothing is added.
        File[] subFolders = rootDir.listFiles(new BrushFileFilter(this));

        if(subFolders != null)
        {
          String dirName = rootDir.getPath();
          // Example: a 50-character path is labelled with its first 35 characters followed by
          // "...".
          if(dirName.length() > 35) dirName = dirName.substring(0, 35) + "...";

          BrushFileNode dirNode = new BrushFileNode(dirName, new Vector(), rootDir.getPath());
          // Inserting at index 0 puts each newly scanned folder at the top of the tree.
          treeModel.insertNodeInto(dirNode, rootNode, 0);

          for(int i = 0; i < subFolders.length; i++)
          {
            BrushFileNode fileNode = new BrushFileNode(subFolders[i].getName(), null, subFolders[i].getPath());
            // Leaves are also inserted at index 0, so files appear in reverse of the order
            // listFiles returned; they get a null child vector.
            treeModel.insertNodeInto(fileNode, dirNode, 0);
          }
        }
      }
    }
    catch(SecurityException ex)
    {
      // Reached when isDirectory or listFiles is denied, before any node is added, so the tree is
      // left as it was.
      JOptionPane.showMessageDialog(this, "Cannot scan directory:\n" + path +
                                          "\nYou have not granted this application the necessary file access permissions.",
                                    "File Access Denied", JOptionPane.ERROR_MESSAGE);
    }
  }


  private JPanel createPreviewPanel()
  {
    // The 1-by-1 grid makes the scroll pane fill the whole panel.
    JPanel panel = new JPanel(new GridLayout(1, 1));

    previewImage = null;
    previewIcon = null;
    previewLabel = new JLabel();
    previewScroll = new JScrollPane(previewLabel);

    panel.add(previewScroll);
    // This preferred size sets the starting width of the preview side of the split pane.
    panel.setPreferredSize(new Dimension(300, 300));
    return panel;
  }



  public void linkClicked(URL url, String linkText)
  {
    // A fixed address is used; the url and linkText arguments are not read.
    final String WEBSITE_PATH = "http://www.brushpreview.example/abrview.html";
    WindowUtil.openUrl(WEBSITE_PATH);
  }

  /**
   * Returns the chosen directory path ending in a separator, or null when the chooser is cancelled
   * or nothing is selected.
   */
  final String chooseDirectory()
  {
    JFileChooser selectFolder = new JFileChooser();
    selectFolder.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    selectFolder.setMultiSelectionEnabled(false);
    if(selectFolder.showDialog(this, "Choose This Directory") == JFileChooser.APPROVE_OPTION)
    {
      if(selectFolder.getSelectedFile() != null)
      {
        String dir = selectFolder.getSelectedFile().getPath();

        // Example: "/home/u/brushes" becomes "/home/u/brushes/"; a path that already ends in a
        // separator is left as is.
        if(dir.charAt(dir.length() - 1) != File.separatorChar)
        {
          dir = dir + File.separator;
        }

        return dir;
      }
      else
      {
        return null;
      }
    }
    else
    {
      return null;
    }
  }



  private String[] defaultFolders()
  {
    // The 29 slots match the 29 assignments below exactly; adding a folder without enlarging the
    // array throws ArrayIndexOutOfBoundsException.
    final String[] DEFAULT_FOLDERS = new String[29];

    //Default Folder to scan for brush sets
    final String PROGRAM_FILES_PATH = "C:" + File.separator + "Program Files" +
                                      File.separator + "Adobe" + File.separator;

    //Default Folder containing brush sets - appended to the Photoshop Folder Path
    final String BRUSHES_FOLDER_PATH = File.separator + "Presets" + File.separator +
                                       "Brushes" + File.separator;

    int index = 0;

    // Both the "5.0" and "5" spellings are listed; if both exist, each becomes its own folder
    // node.
    DEFAULT_FOLDERS[index++] = PROGRAM_FILES_PATH + "Photoshop Elements 5.0" + BRUSHES_FOLDER_PATH;
    DEFAULT_FOLDERS[index++] = PROGRAM_FILES_PATH + "Photoshop Elements 5" + BRUSHES_FOLDER_PATH;

    DEFAULT_FOLDERS[index++] = PROGRAM_FILES_PATH + "Photoshop Elements 4.0" + BRUSHES_FOLDER_PATH;
    DEFAULT_FOLDERS[index++] = PROGRAM_FILES_PATH + "Photoshop Elements 4" + BRUSHES_FOLDER_PATH;

    DEFAULT_FOLDERS[index++] = PROGRAM_FILES_PATH + "Photoshop Elements 3.0" + BRUSHES_FOLDER_PATH;
    DEFAULT_FOLDERS[index++] = PROGRAM_FILES_PATH + "Photoshop Elements 3" + BRUSHES_FOLDER_PATH;

    DEFAULT_FOLDERS[index++] = PROGRAM_FILES_PATH + "Photoshop Elements 2.0" + BRUSHES_FOLDER_PATH;
    DEFAULT_FOLDERS[index++] = PROGRAM_FILES_PATH + "Photoshop Elements 2" + BRUSHES_FOLDER_PATH;

    DEFAULT_FOLDERS[index++] = PROGRAM_FILES_PATH + "Photoshop Elements 1.0" + BRUSHES_FOLDER_PATH;
    DEFAULT_FOLDERS[index++] = PROGRAM_FILES_PATH + "Photoshop Elements 1" + BRUSHES_FOLDER_PATH;
    DEFAULT_FOLDERS[index++] = PROGRAM_FILES_PATH + "Photoshop Elements" + BRUSHES_FOLDER_PATH;

    DEFAULT_FOLDERS[index++] = PROGRAM_FILES_PATH + "Photoshop CS3" + BRUSHES_FOLDER_PATH;
    DEFAULT_FOLDERS[index++] = PROGRAM_FILES_PATH + "Photoshop CS2" + BRUSHES_FOLDER_PATH;
    DEFAULT_FOLDERS[index++] = PROGRAM_FILES_PATH + "Photoshop CS" + BRUSHES_FOLDER_PATH;

    DEFAULT_FOLDERS[index++] = PROGRAM_FILES_PATH + "Photoshop 7.0" + BRUSHES_FOLDER_PATH;
    DEFAULT_FOLDERS[index++] = PROGRAM_FILES_PATH + "Photoshop 7" + BRUSHES_FOLDER_PATH;
    DEFAULT_FOLDERS[index++] = PROGRAM_FILES_PATH + "Photoshop 6.0" + BRUSHES_FOLDER_PATH;
    DEFAULT_FOLDERS[index++] = PROGRAM_FILES_PATH + "Photoshop 6" + BRUSHES_FOLDER_PATH;

    DEFAULT_FOLDERS[index++] = PROGRAM_FILES_PATH + "Photoshop 5.0" + BRUSHES_FOLDER_PATH;
    DEFAULT_FOLDERS[index++] = PROGRAM_FILES_PATH + "Photoshop 5" + BRUSHES_FOLDER_PATH;
    DEFAULT_FOLDERS[index++] = PROGRAM_FILES_PATH + "Photoshop 4.0" + BRUSHES_FOLDER_PATH;
    DEFAULT_FOLDERS[index++] = PROGRAM_FILES_PATH + "Photoshop 4" + BRUSHES_FOLDER_PATH;

    DEFAULT_FOLDERS[index++] = PROGRAM_FILES_PATH + "Photoshop 3.0" + BRUSHES_FOLDER_PATH;
    DEFAULT_FOLDERS[index++] = PROGRAM_FILES_PATH + "Photoshop 3" + BRUSHES_FOLDER_PATH;
    DEFAULT_FOLDERS[index++] = PROGRAM_FILES_PATH + "Photoshop 2.0" + BRUSHES_FOLDER_PATH;
    DEFAULT_FOLDERS[index++] = PROGRAM_FILES_PATH + "Photoshop 2" + BRUSHES_FOLDER_PATH;

    DEFAULT_FOLDERS[index++] = PROGRAM_FILES_PATH + "Photoshop 1.0" + BRUSHES_FOLDER_PATH;
    DEFAULT_FOLDERS[index++] = PROGRAM_FILES_PATH + "Photoshop 1" + BRUSHES_FOLDER_PATH;
    DEFAULT_FOLDERS[index++] = PROGRAM_FILES_PATH + "Photoshop" + BRUSHES_FOLDER_PATH;

    return DEFAULT_FOLDERS;
  }


  /**
   * Only a checked leaf node, a brush file, starts a load; a checked branch, a folder, does nothing.
   */
  public void onBrushFileChecked(BrushFileNode node, boolean isBranch)
  {
    if(!isBranch)
    {
      loader.queueFile(node.getFilePath());
    }
  }


  /**
   * Folder checks and all unchecks are ignored; only onBrushFileChecked acts on tree events.
   */
  public void onFolderChecked(JTree.DynamicUtilTreeNode node, boolean isBranch)
  {

  }


  public void onBrushFileUnchecked(BrushFileNode node, boolean isBranch)
  {

  }


  public void onFolderUnchecked(JTree.DynamicUtilTreeNode node, boolean isBranch)
  {

  }


  /**
   * Builds the set image, then enables the controls that onFileStart disabled. The cache is
   * reset only after the set image has been built from it. The set image is built even when
   * success is false.
   */
  public void onFileDone(String path, boolean success)
  {
    statusLabel.setText("Generating Full Set Preview Image");
    buildPreviewImage();

    addDirectoryButton.setEnabled(true);
    previewOptionsButton.setEnabled(true);
    findOutMoreButton.setEnabled(true);

    brushTree.setEnabled(true);
    frame.setTitle("ABRView - Brush Set (ABR) File Preview Tool");

    statusLabel.setText("Double click a brush set file to preview it");

    imageCache.resetCounter();

    // The error dialog comes after the controls are re-enabled, so a failed load still leaves the
    // window usable.
    if(!success)
    {
      JOptionPane.showMessageDialog(frame,
                                    "An error occured while reading the brush set file.",
                                    "Error Reading ABR File",
                                    JOptionPane.ERROR_MESSAGE);
    }
  }


  /**
   * The controls and tree stay disabled until onFileDone, so a second load can't be started
   * partway through one.
   */
  public void onFileStart(String path)
  {
    if(!previewSettings.isCombineSets())
    {
      brushImageNames.clear();
      previewImageNames.clear();
    }

    addDirectoryButton.setEnabled(false);
    previewOptionsButton.setEnabled(false);
    findOutMoreButton.setEnabled(false);

    brushTree.setEnabled(false);
    // The title reads 0% until the first setProgress call replaces it.
    frame.setTitle("0% - ABRView");

    brushImageNames.clear();
  }


  public void onBrushImage(String name)
  {
    // These names are only collected here; the set image is built from previewImageNames instead.
    brushImageNames.add(name);
  }


  public void onPreviewImage(String name)
  {
    previewImageNames.add(name);
  }


  /**
   * progress is divided by 10 before it is shown, so a reported 1000 gives "100%" and 455 gives
   * "45%".
   */
  public void setProgress(int progress)
  {
    frame.setTitle(progress/10 + "% - ABRView");
  }


  public void showStatus(String status)
  {
    // Replaces the status line text; onFileDone resets it when a load finishes.
    this.statusLabel.setText(status);
  }


  /**
   * Info messages are discarded.
   */
  public void logInfo(String info)
  {

  }


  public void showError(String message)
  {
    // Errors replace the status line text only; no dialog is shown.
    statusLabel.setText(message);
  }




  /**
   * Lays out every collected preview name into one image, saves it through the cache at the
   * configured compression level and swaps a new label into the scroll pane. On any failure, the
   * previous preview stays on screen.
   */
  public void buildPreviewImage()
  {
    try
    {
      previewImage = SetImageBuilder.buildContactSheet(previewImageNames, previewSettings, imageCache);
      // Saving comes before display, so if saving throws, the new image is not shown.
      imageCache.save(previewImage, previewSettings.getCompressionLevel());

      previewIcon = new ImageIcon(previewImage);

      // A new label replaces the viewport view instead of changing the old label's icon.
      previewLabel = new JLabel(previewIcon);
      previewScroll.setViewportView(previewLabel);
    }
    catch(OutOfMemoryError memEx)
    {
      // This clause must stay before the Throwable clause, which would otherwise catch the
      // OutOfMemoryError; this case gets its own advice to shrink the size settings.
      JOptionPane.showMessageDialog(frame,
                                    "Using the current preview size settings, the set image\n" +
                                    "would be so large that it cannot fit into memory.\n" +
                                    "The individual brush images should still have been generated.\n\n" +
                                    "Please reduce the size settings and try again.",
                                    "Set Image Too Large",
                                    JOptionPane.ERROR_MESSAGE);
    }
    catch(Throwable ex)
    {
      // Any other error, including one from saving, is reported with its message; a null message
      // prints as "null".
      JOptionPane.showMessageDialog(frame,
                                    "An error occured while generating the set image.\n\n" +
                                    "Details: " + ex.getMessage(),
                                    "Error Generating Set Image",
                                    JOptionPane.ERROR_MESSAGE);
    }
  }

}
