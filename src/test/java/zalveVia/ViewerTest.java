/*
 * Starts the whole viewer through main for each test, finds its frame, tree and three buttons, and
 * drives them as a user would: listing folders of generated brush set files, double-clicking
 * files, editing preview options and following links. Helpers build folders, wait for a load to
 * end by watching the preview label and the idle state, and answer message dialogs; every window
 * is disposed after each test so the next main starts fresh.
 */
package zalveVia;

import static org.junit.jupiter.api.Assertions.*;
import static zalveVia.Gui.*;
import static zalveVia.display.AbrBytes.*;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import zalveVia.display.AbrBytes;
import zalveVia.tree.BrushFileNode;
import zalveVia.tree.BrushTree;

/**
 * The viewer's jobs, each through the window that main builds.
 */
class ViewerTest
{

  static final String TITLE = "ABRView - Brush Set (ABR) File Preview Tool";
  static final String IDLE = "Double click a brush set file to preview it";

  JFrame frame;
  ZalveVia viewer;
  BrushTree tree;
  AbstractButton addButton, optionsButton, aboutButton;

  @BeforeEach
  void start() throws Exception
  {
    // Frames that exist before main are noted so the new main window can be told apart from frames
    // left by earlier tests.
    List<Frame> before = Arrays.asList(Frame.getFrames());
    ZalveVia.main(new String[0]);
    waitFor("main window", () -> Arrays.stream(Frame.getFrames()).anyMatch(f -> !before.contains(f) && f.isShowing()));
    frame = (JFrame)Arrays.stream(Frame.getFrames()).filter(f -> !before.contains(f) && f.isShowing()).findFirst().get();
    viewer = find(frame.getContentPane(), ZalveVia.class, v -> true);
    tree = find(viewer, BrushTree.class, t -> true);
    addButton = button(viewer, "Add Another Directory");
    optionsButton = button(viewer, "Adjust Preview Options");
    aboutButton = button(viewer, "Find Out More");
  }

  @AfterEach
  void stop() throws Exception
  {
    edt(() -> {
      // Disposing every window, dialogs included, keeps an open modal dialog or chooser from
      // reaching the next test.
      for(Window w : Window.getWindows()) w.dispose();
      return null;
    });
  }

  /** A folder with one brush set file, listed in the tree. */
  void folder(String name, byte[] content) throws Exception
  {
    File dir = Files.createTempDirectory("sets").toFile();
    write(dir, name, content);
    list(dir);
  }

  void list(File dir) throws Exception
  {
    // Expanding row 0 shows the folder's files as rows that doubleClick can find by name.
    edt(() -> { viewer.scanDirectory(dir.getPath()); tree.expandRow(0); return null; });
  }

  JLabel preview()
  {
    // The loader thread swaps the label in, so for a moment there may be none
    return (JLabel)find(viewer, JScrollPane.class, s -> !(s.getViewport().getView() instanceof BrushTree)).getViewport().getView();
  }

  boolean idle()
  {
    // Idle means the plain title, all three buttons and the tree enabled, and the waiting prompt
    // shown; a load has ended only when this holds again.
    return frame.getTitle().equals(TITLE) && addButton.isEnabled() && optionsButton.isEnabled()
      && aboutButton.isEnabled() && tree.isEnabled() && all(viewer, JLabel.class).stream().anyMatch(l -> IDLE.equals(l.getText()));
  }

  void doubleClick(String fileName) throws Exception
  {
    Rectangle row = edt(() -> {
      // Rows are matched by their node's label, which for a file is its name.
      for(int i = 0; i < tree.getRowCount(); i++)
        if(tree.getPathForRow(i).getLastPathComponent().toString().equals(fileName)) return tree.getRowBounds(i);
      return null;
    });
    click(tree, row.x + 5, row.y + 5, 2);
  }

  /** Double-clicks the file and waits until its set image shows; returns that image. */
  BufferedImage load(String fileName) throws Exception
  {
    JLabel old = edt(this::preview);
    doubleClick(fileName);
    // Comparing with the old label makes a second load of the same file wait for a new image
    // instead of passing at once.
    waitFor("set image of " + fileName, () -> preview() != null && preview() != old && idle());
    return (BufferedImage)((ImageIcon)edt(this::preview).getIcon()).getImage();
  }

  JDialog options() throws Exception
  {
    press(optionsButton);
    return dialog("Adjust Preview Options");
  }

  void closeMessage(String title, String text) throws Exception
  {
    JDialog message = dialog(title);
    assertTrue(find(message, JOptionPane.class, p -> true).getMessage().toString().contains(text));
    pressAndWait(message, "OK");
  }

  @Test
  void startShowsTheMainWindow() throws Exception
  {
    assertEquals(TITLE, frame.getTitle());
    assertNotNull(find(viewer, JLabel.class, l -> "Jordan Sample".equals(l.getText())));
    assertTrue(find(viewer, LinkLabel.class, l -> true).getText().contains("www.brushpreview.example"));
    assertTrue(addButton.isShowing() && optionsButton.isShowing() && aboutButton.isShowing());
    assertTrue(tree.isShowing());
    assertTrue(edt(this::idle));
  }

  @Test
  void doubleClickPreviewsABrushSet() throws Exception
  {
    folder("mixed.abr", v12(2, computed(2, 30, 60, 20, 50), sampled(2, rows(40, 30), true)));
    List<Object> titles = new Vector<>();
    frame.addPropertyChangeListener("title", e -> titles.add(e.getNewValue()));
    // Counted before the load, since ABRViewImages keeps files from earlier loads.
    int images = new File("ABRViewImages").list().length;

    BufferedImage set = load("mixed.abr");

    // The two brushes of mixed.abr must add five files; with the default 100-pixel previews in a
    // set at most 600 wide, five 101-pixel columns plus one pixel make 506, where six would make
    // 607.
    assertEquals(images + 5, new File("ABRViewImages").list().length);
    assertEquals(101 * 5 + 1, set.getWidth());
    // The title shows progress before each of the two brushes, 0% then 50%.
    assertTrue(titles.contains("0% - ABRView") && titles.contains("50% - ABRView"), titles.toString());
  }

  @Test
  void unreadableFileShowsAnErrorAndFreesTheControls() throws Exception
  {
    folder("bad.abr", new AbrBytes().s(9, 1).get());
    doubleClick("bad.abr");
    dialog("Error Reading ABR File");
    // The controls are free again while the error message is still open.
    assertTrue(edt(this::idle));
    closeMessage("Error Reading ABR File", "error");
  }

  @Test
  void previewOptionsApplyOnOkOnly() throws Exception
  {
    folder("one.abr", v12(1, computed(1, 20, 100, 0, 100)));
    JDialog dialog = options();
    List<JSpinner> spinners = all(dialog.getContentPane(), JSpinner.class);
    // Preview size 50, set width 200, background 0, 0, 255 and foreground 255, 0, 0, which are the
    // blue and red checked below.
    int[] values = {50, 200, 0, 0, 255, 255, 0, 0};
    edt(() -> {
      for(int i = 0; i < values.length; i++) spinners.get(i).setValue(values[i]);
      // The click turns dimensions off from their default of on, and entry 0 of the combo box is
      // level 9.
      button(dialog, "Show Brush Dimensions in Preview").doClick();
      find(dialog, javax.swing.JComboBox.class, b -> true).setSelectedIndex(0);
      return null;
    });
    pressAndWait(dialog, "Ok");

    BufferedImage set = load("one.abr");
    // Three 51-pixel columns plus one pixel make 154, within 200; a fourth would make 205.
    assertEquals(51 * 3 + 1, set.getWidth());
    assertEquals(37 + 2, set.getHeight());
    assertEquals(Color.BLUE.getRGB(), set.getRGB(2, 2));
    assertEquals(Color.RED.getRGB(), set.getRGB(1 + 25, 1 + 18));
    assertEquals(9, viewer.previewSettings.getCompressionLevel());

    JDialog cancelled = options();
    assertEquals(50, all(cancelled.getContentPane(), JSpinner.class).get(0).getValue());
    edt(() -> { all(cancelled.getContentPane(), JSpinner.class).get(0).setValue(300); return null; });
    // Cancel is queued before options() queues the next press of the options button, so the first
    // dialog closes before the second opens; the second is then closed through its window instead.
    press(button(cancelled, "Cancel"));
    JDialog closed = options();
    edt(() -> {
      all(closed.getContentPane(), JSpinner.class).get(0).setValue(300);
      closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING));
      return null;
    });
    waitFor("options closed", () -> !closed.isShowing() && !cancelled.isShowing());
    // Neither Cancel nor closing the window changed the size that Ok set.
    assertEquals(50, viewer.previewSettings.getPreviewSize());
  }

  @Test
  void combineSetsKeepsEarlierPreviewsUntilTurnedOff() throws Exception
  {
    File dir = Files.createTempDirectory("sets").toFile();
    write(dir, "a.abr", v12(1, computed(1, 20, 100, 0, 100)));
    write(dir, "b.abr", v12(1, computed(1, 20, 100, 0, 100), computed(1, 30, 100, 0, 100)));
    list(dir);
    setCombine(true);
    // one is the height of a single row: the image less its top and bottom pixels.
    int one = load("a.abr").getHeight() - 2;
    // Combined, b's two previews follow a's one: three rows of one + 1 pixels plus a closing
    // pixel, which holds only if b's rows are as tall as a's.
    assertEquals(3 * (one + 1) + 1, load("b.abr").getHeight());
    setCombine(false);
    assertEquals(one + 2, load("a.abr").getHeight());
  }

  /** Sets combining, and one preview a row, through the options dialog. */
  void setCombine(boolean on) throws Exception
  {
    JDialog dialog = options();
    edt(() -> {
      // A width of 103 fits one 101-pixel column plus one pixel but not two, which need 203, so
      // each preview takes its own row.
      all(dialog.getContentPane(), JSpinner.class).get(1).setValue(103);
      AbstractButton combine = button(dialog, "Combine Different Sets Into Single Image");
      if(combine.isSelected() != on) combine.doClick();
      return null;
    });
    pressAndWait(dialog, "Ok");
  }

  @Test
  void addDirectoryListsOnlyBrushFiles() throws Exception
  {
    File dir = new File(Files.createTempDirectory("sets").toFile(), "a folder whose name is long");
    // sub.abr is a folder, so the filter's file check keeps it out; notes.txt fails the extension,
    // and Y.ABR passes because case is ignored.
    new File(dir, "sub.abr").mkdirs();
    for(String name : new String[]{"x.abr", "Y.ABR", "notes.txt"}) write(dir, name, new byte[4]);

    press(addButton);
    JFileChooser chooser = find(dialog("Choose This Directory"), JFileChooser.class, c -> true);
    edt(() -> { chooser.setSelectedFile(dir); chooser.approveSelection(); return null; });
    waitFor("folder node", () -> tree.getRowCount() == 1);

    BrushFileNode node = (BrushFileNode)((TreeNode)tree.getModel().getRoot()).getChildAt(0);
    // A path longer than 35 characters is labelled by its first 35 and an ellipsis, while the
    // tooltip gives the whole path.
    assertEquals(dir.getPath().substring(0, 35) + "...", node.toString());
    assertEquals("[Y.ABR, x.abr]", edt(() -> {
      List<String> names = new Vector<>();
      for(int i = 0; i < node.getChildCount(); i++) names.add(node.getChildAt(i).toString());
      // Sorted because the test does not rely on the listing order; uppercase sorts before
      // lowercase.
      names.sort(null);
      return names.toString();
    }));
    Rectangle row = edt(() -> tree.getRowBounds(0));
    assertEquals(dir.getPath(), tree.getToolTipText(new MouseEvent(tree, MouseEvent.MOUSE_MOVED, 0, 0, row.x + 5, row.y + 5, 0, false)));

    press(addButton);
    JFileChooser again = find(dialog("Choose This Directory"), JFileChooser.class, c -> true);
    // Cancelling the chooser adds no node.
    edt(() -> { again.cancelSelection(); return null; });
    waitFor("chooser closed", () -> !again.isShowing());
    assertEquals(1, tree.getRowCount());
  }

  @Test
  void findOutMoreShowsTheAboutDialog() throws Exception
  {
    press(aboutButton);
    JDialog about = dialog("About ABRView");
    pressAndWait(about, "Ok");
  }

  @Test
  void webLinksNameTheirAddressWithoutABrowser() throws Exception
  {
    // Both links must fall back to the message, so the test relies on running where no browser can
    // be opened.
    click(find(viewer, LinkLabel.class, l -> true), 5, 5, 1);
    closeMessage("Open Web Page", "http://www.brushpreview.example/abrview.html");

    press(aboutButton);
    JDialog about = dialog("About ABRView");
    click(find(about, LinkLabel.class, l -> true), 5, 5, 1);
    closeMessage("Open Web Page", "http://www.brushpreview.example/newsletter.html");
  }

}
