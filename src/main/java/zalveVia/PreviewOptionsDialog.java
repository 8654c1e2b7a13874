/*
 * Lets the user edit the preview display settings in a modal two-tab dialog and hands back a new
 * settings object. The constructor seeds every control from the settings passed in. Each spinner
 * change calls stateChanged, which repaints the two colour swatches and keeps the maximum set
 * width at least 2 above the brush preview size. applySettings reads all controls into a fresh
 * DisplaySettings and hides the dialog; getResult then returns it, or null if the dialog was
 * closed without applySettings running. Because the dialog is modal, showDialog returns only once
 * it is hidden, so getResult is read after showDialog.
 */
package zalveVia;

import zalveVia.display.DisplaySettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PreviewOptionsDialog extends JDialog implements WindowListener,
                                                             ChangeListener
{

  /**
   * originalSettings is only read, to seed the controls; resultSettings stays null until
   * applySettings builds it.
   */
  private DisplaySettings originalSettings, resultSettings;

  private JTabbedPane tabbedPane;
  private JButton okButton, cancelButton;

  private JSpinner previewSizeSpinner;
  private JCheckBox dimensionsCheck;

  private JSpinner maxWidthSpinner;
  private JCheckBox combineCheck;

  private JComboBox compressionBox;

  private JSpinner bgRedSpinner, bgGreenSpinner, bgBlueSpinner;
  private JSpinner fgRedSpinner, fgGreenSpinner, fgBlueSpinner;
  private JPanel backgroundSwatch, foregroundSwatch;



  public PreviewOptionsDialog(JFrame owner, DisplaySettings origSettings)
  {
    super(owner, "Adjust Preview Options", true);

    originalSettings = origSettings;
    // Starting at null lets a caller tell a confirmed dialog from one that was closed without
    // applySettings running.
    resultSettings = null;

    this.addWindowListener(this);
    // createContentPanel reads originalSettings, so the field must be assigned before this call.
    this.add(createContentPanel(), BorderLayout.CENTER);
    this.pack();
    WindowUtil.centerWindow(this);
  }


  private JPanel createContentPanel()
  {
    JPanel content = new JPanel(new BorderLayout());
    JPanel tabPanel = new JPanel(new GridLayout(1, 1, 5, 5));

    tabbedPane = new JTabbedPane();
    JPanel generalPanel = createGeneralTab();
    JPanel colorsPanel = createColorsTab();

    generalPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    colorsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    tabbedPane.addTab("General", generalPanel);
    tabbedPane.addTab("Colors", colorsPanel);

    tabPanel.add(tabbedPane);
    tabPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    content.add(tabPanel, BorderLayout.CENTER);

    okButton = new JButton("Ok");
    okButton.addActionListener(new OptionsOkAction(this));
    cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(new OptionsCancelAction(this));

    JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 5, 5));
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);
    content.add(buttonPanel, BorderLayout.SOUTH);

    return content;
  }


  private JPanel createGeneralTab()
  {
    JPanel panel = new JPanel(new GridLayout(5, 1, 5, 5));
    JPanel tempPanel;

    tempPanel = new JPanel(new GridLayout(1, 2, 5, 5));
    tempPanel.add(new JLabel("Brush Preview Size:"));
    // SpinnerNumberModel rejects a starting value outside its range, so a stored preview size
    // below 10 or above 1000 makes construction throw IllegalArgumentException.
    previewSizeSpinner = createSpinner(10, 1000, originalSettings.getPreviewSize(), 10);
    previewSizeSpinner.addChangeListener(this);
    tempPanel.add(previewSizeSpinner);
    panel.add(tempPanel);

    dimensionsCheck = new JCheckBox("Show Brush Dimensions in Preview");
    dimensionsCheck.setSelected(originalSettings.isShowDimensions());
    panel.add(dimensionsCheck);

    tempPanel = new JPanel(new GridLayout(1, 2, 5, 5));
    tempPanel.add(new JLabel("Maximum Set Preview Width:"));
    // The upper bound is 1002 so the width can always be pushed to the largest preview size, 1000,
    // plus the 2 that stateChanged adds.
    maxWidthSpinner = createSpinner(10, 1002, originalSettings.getMaxSetWidth(), 10);
    maxWidthSpinner.addChangeListener(this);
    tempPanel.add(maxWidthSpinner);
    panel.add(tempPanel);

    combineCheck = new JCheckBox("Combine Different Sets Into Single Image");
    combineCheck.setSelected(originalSettings.isCombineSets());
    panel.add(combineCheck);

    tempPanel = new JPanel(new GridLayout(1, 2, 5, 5));
    tempPanel.add(new JLabel("PNG File Compression:"));
    compressionBox = new JComboBox(new String[]{"Smallest Files, Slowest Saving", "Best Compromise (Default)",
                                   "Largest Files, Fastest Saving"});
    // Level 9 selects the first entry and level 1 the last. Every other level, including the -1
    // that applySettings writes for the middle entry, shows as the middle entry.
    if(originalSettings.getCompressionLevel() == 9)
    {
      compressionBox.setSelectedIndex(0);
    }
    else if(originalSettings.getCompressionLevel() == 1)
    {
      compressionBox.setSelectedIndex(2);
    }
    else
    {
      compressionBox.setSelectedIndex(1);
    }
    tempPanel.add(compressionBox);
    panel.add(tempPanel);

    return panel;
  }


  private JPanel createColorsTab()
  {
    JPanel panel = new JPanel(new GridLayout(4, 1, 5, 5));
    JPanel tempPanel;

    tempPanel = new JPanel(new GridLayout(1, 2, 5, 5));
    tempPanel.add(new JLabel("Preview Background Color:"));
    backgroundSwatch = new JPanel();
    backgroundSwatch.setBackground(originalSettings.getBackgroundColor());
    backgroundSwatch.setBorder(BorderFactory.createLoweredBevelBorder());
    tempPanel.add(backgroundSwatch);
    panel.add(tempPanel);

    // One row of six cells holds label and spinner pairs for red, green and blue; the range 0 to
    // 255 matches what Color accepts per channel.
    tempPanel = new JPanel(new GridLayout(1, 6, 5, 5));
    tempPanel.add(new JLabel("Red:", JLabel.RIGHT));
    bgRedSpinner = createSpinner(0, 255, originalSettings.getBackgroundColor().getRed(), 5);
    bgRedSpinner.addChangeListener(this);
    tempPanel.add(bgRedSpinner);
    tempPanel.add(new JLabel("Green:", JLabel.RIGHT));
    bgGreenSpinner = createSpinner(0, 255, originalSettings.getBackgroundColor().getGreen(), 5);
    bgGreenSpinner.addChangeListener(this);
    tempPanel.add(bgGreenSpinner);
    tempPanel.add(new JLabel("Blue:", JLabel.RIGHT));
    bgBlueSpinner = createSpinner(0, 255, originalSettings.getBackgroundColor().getBlue(), 5);
    bgBlueSpinner.addChangeListener(this);
    tempPanel.add(bgBlueSpinner);
    panel.add(tempPanel);

    tempPanel = new JPanel(new GridLayout(1, 2, 5, 5));
    tempPanel.add(new JLabel("Preview Foreground Color:"));
    foregroundSwatch = new JPanel();
    foregroundSwatch.setBackground(originalSettings.getForegroundColor());
    foregroundSwatch.setBorder(BorderFactory.createLoweredBevelBorder());
    tempPanel.add(foregroundSwatch);
    panel.add(tempPanel);

    tempPanel = new JPanel(new GridLayout(1, 6, 5, 5));
    tempPanel.add(new JLabel("Red:", JLabel.RIGHT));
    fgRedSpinner = createSpinner(0, 255, originalSettings.getForegroundColor().getRed(), 5);
    fgRedSpinner.addChangeListener(this);
    tempPanel.add(fgRedSpinner);
    tempPanel.add(new JLabel("Green:", JLabel.RIGHT));
    fgGreenSpinner = createSpinner(0, 255, originalSettings.getForegroundColor().getGreen(), 5);
    fgGreenSpinner.addChangeListener(this);
    tempPanel.add(fgGreenSpinner);
    tempPanel.add(new JLabel("Blue:", JLabel.RIGHT));
    fgBlueSpinner = createSpinner(0, 255, originalSettings.getForegroundColor().getBlue(), 5);
    fgBlueSpinner.addChangeListener(this);
    tempPanel.add(fgBlueSpinner);
    panel.add(tempPanel);

    return panel;
  }


  /**
   * Every spinner registers this listener, and each call recomputes both swatches whichever
   * spinner changed. The checkboxes and the combo box have no listener, so they never trigger it.
   */
  public void stateChanged(ChangeEvent e)
  {
    backgroundSwatch.setBackground(new Color(spinnerValue(bgRedSpinner),
                                             spinnerValue(bgGreenSpinner),
                                             spinnerValue(bgBlueSpinner)));

    foregroundSwatch.setBackground(new Color(spinnerValue(fgRedSpinner),
                                             spinnerValue(fgGreenSpinner),
                                             spinnerValue(fgBlueSpinner)));

    // Example: raising the preview size to 300 while the width is 250 sets the width to 302.
    // Setting the model fires this method again, but the condition is then false, so it does not
    // loop.
    if(spinnerValue(maxWidthSpinner) < spinnerValue(previewSizeSpinner) + 2)
    {
      maxWidthSpinner.getModel().setValue(spinnerValue(previewSizeSpinner) + 2);
    }
  }

  public int spinnerValue(JSpinner sp)
  {
    // The cast holds because every spinner in this class comes from createSpinner, which always
    // uses a SpinnerNumberModel.
    SpinnerNumberModel model = (SpinnerNumberModel)sp.getModel();
    return model.getNumber().intValue();
  }

  private JSpinner createSpinner(int min, int max, int value, int stepSize)
  {
    // Throws IllegalArgumentException when value lies outside min to max, so callers must pass a
    // value in range.
    SpinnerNumberModel model = new SpinnerNumberModel(value, min, max, stepSize);

    return new JSpinner(model);
  }


  public void applySettings()
  {
    // A fresh object is built rather than editing originalSettings, so the caller's settings stay
    // unchanged unless it takes the result.
    resultSettings = new DisplaySettings();

    resultSettings.setPreviewSize(spinnerValue(previewSizeSpinner));
    resultSettings.setShowDimensions(dimensionsCheck.isSelected());
    resultSettings.setMaxSetWidth(spinnerValue(maxWidthSpinner));
    resultSettings.setCombineSets(combineCheck.isSelected());

    resultSettings.setBackgroundColor(new Color(spinnerValue(bgRedSpinner),
                                                spinnerValue(bgGreenSpinner),
                                                spinnerValue(bgBlueSpinner)));

    resultSettings.setForegroundColor(new Color(spinnerValue(fgRedSpinner),
                                                spinnerValue(fgGreenSpinner),
                                                spinnerValue(fgBlueSpinner)));

    // Reverses the mapping used when the box was filled: index 0 gives 9, index 2 gives 1 and the
    // middle entry gives -1. A stored level such as 5 therefore comes back as -1.
    if(compressionBox.getSelectedIndex() == 0)
    {
      resultSettings.setCompressionLevel(9);
    }
    else if(compressionBox.getSelectedIndex() == 2)
    {
      resultSettings.setCompressionLevel(1);
    }
    else
    {
      resultSettings.setCompressionLevel(-1);
    }

    // Hiding the modal dialog releases the caller that is blocked in showDialog.
    this.setVisible(false);
  }


  public void closeDialog()
  {
    // Hides without touching resultSettings, so getResult keeps what it already held: null unless
    // applySettings ran earlier.
    this.setVisible(false);
  }


  public DisplaySettings getResult()
  {
    return resultSettings;
  }


  public void showDialog()
  {
    this.setVisible(true);
  }


  public void windowActivated(WindowEvent e) { }
  public void windowClosed(WindowEvent e) { }

  public void windowClosing(WindowEvent e)
  {
    // The close box acts like closeDialog and leaves resultSettings as it was.
    this.setVisible(false);
  }

  public void windowDeactivated(WindowEvent e) { }
  public void windowDeiconified(WindowEvent e) { }
  public void windowIconified(WindowEvent e) { }
  public void windowOpened(WindowEvent e) { }


}
