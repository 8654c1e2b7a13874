/*
 * Test helpers that run code on the Swing event thread, poll for conditions, search component
 * trees by type and predicate, and click buttons or components. edt is the base that waitFor and
 * the tests use so Swing state is read on the event thread. press and click queue their work with
 * invokeLater, so a modal dialog they open does not block the test thread, which then finds it
 * with dialog().
 */
package zalveVia;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Finds and drives Swing components from a test thread.
 */
public class Gui
{

  public static <T> T edt(Callable<T> call) throws Exception
  {
    // The lambda cannot assign locals, so the result and any exception cross from the event thread
    // in one-element arrays; a checked exception from the call is rethrown here on the test
    // thread.
    Object[] result = new Object[1];
    Exception[] error = new Exception[1];
    SwingUtilities.invokeAndWait(() -> {
      try { result[0] = call.call(); } catch(Exception e) { error[0] = e; }
    });
    if(error[0] != null) throw error[0];
    return (T)result[0];
  }

  public static void waitFor(String what, Callable<Boolean> condition) throws Exception
  {
    // Polls every 50 ms for up to 20 seconds, evaluating the condition on the event thread each
    // time.
    long end = System.currentTimeMillis() + 20000;
    while(System.currentTimeMillis() < end)
    {
      if(Boolean.TRUE.equals(edt(condition))) return;
      Thread.sleep(50);
    }
    fail("timed out waiting for " + what);
  }

  public static <T extends Component> List<T> all(Container root, Class<T> type)
  {
    List<T> found = new ArrayList<>();
    for(Component c : root.getComponents())
    {
      if(type.isInstance(c)) found.add(type.cast(c));
      // Recurses into every container, so a match nested in panels is found; a container that
      // matches is both added and searched.
      if(c instanceof Container) found.addAll(all((Container)c, type));
    }
    return found;
  }

  public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test)
  {
    for(T c : all(root, type)) if(test.test(c)) return c;
    fail("no " + type.getSimpleName() + " found");
    // Never reached, since fail throws.
    return null;
  }

  public static AbstractButton button(Container root, String text)
  {
    return find(root, AbstractButton.class, b -> text.equals(b.getText()));
  }

  /** A showing dialog with the title, once one shows. */
  public static JDialog dialog(String title) throws Exception
  {
    JDialog[] found = new JDialog[1];
    waitFor("dialog " + title, () -> {
      for(Window w : Window.getWindows())
        if(w instanceof JDialog && w.isShowing() && title.equals(((JDialog)w).getTitle())) found[0] = (JDialog)w;
      return found[0] != null;
    });
    return found[0];
  }

  /** Presses a button later, so that a modal dialog it opens does not block the test. */
  public static void press(AbstractButton button)
  {
    SwingUtilities.invokeLater(button::doClick);
  }

  /** Presses the dialog's button and waits until the dialog hides. */
  public static void pressAndWait(JDialog dialog, String text) throws Exception
  {
    press(button(dialog, text));
    waitFor(dialog.getTitle() + " closed", () -> !dialog.isShowing());
  }

  /** Clicks a component at a point, count times, later. */
  public static void click(Component c, int x, int y, int count)
  {
    // The event is dispatched straight to the component with no real mouse movement; a count of 2
    // makes it a double-click.
    SwingUtilities.invokeLater(() -> c.dispatchEvent(
      new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, y, count, false, MouseEvent.BUTTON1)));
  }

}
