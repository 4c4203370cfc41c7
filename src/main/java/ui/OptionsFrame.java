/*
 * Builds and runs a fixed-size Swing window of city generation settings, grouped into General,
 * Terrain, Streets and Buildings tabs, with a header above and a row of close and save buttons
 * below. The constructor first creates every control, then lays out each panel with the
 * org.jdesktop GroupLayout. It then loads each control's value from the user Preferences node of
 * this class's package, falling back to built-in defaults, and calls the update methods so that
 * dependent controls start with the right enabled state. Check box listeners call the same update
 * methods later as the user edits. After the window is shown, Launcher.isFullEdition decides
 * whether the red limit labels are hidden or the city size and high-detail option are restricted.
 * savePreferences writes every value back under the keys the constructor reads; closing the window
 * or pressing either close button ends the JVM.
 */
package ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import main.Launcher;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Every control is a field so the listeners, the update methods and savePreferences can reach it.
 * The fields declared near the end of the class are ordinary instance fields like these, and field
 * position does not matter to the constructor that assigns them.
 */
public class OptionsFrame extends JFrame {
	
	private JCheckBox daytimeCheckBox;
	private JSpinner seedSpinner;
	private JLabel citySizeLabel;
	/**
	 * Created by its initializer before the constructor body runs, unlike most fields here. It
	 * shows the slider value in square metres and is rewritten by citySizeSliderStateChanged on
	 * every slider change.
	 */
	JLabel areaLabel = new JLabel();
	JSlider citySizeSlider;
	/**
	 * One chooser is shared by the heightmap and population map buttons. Both dialogs therefore
	 * start in the directory last browsed from either one, and both use the ImageFileFilter set in
	 * the constructor.
	 */
	JFileChooser fileChooser = new JFileChooser();
	
	private JPanel headerPanel;
	private JLabel versionLabel;
	private JLabel appNameLabel;
	private JLabel buildLabel;
	private JButton saveAndCloseButton;
	private JButton saveButton;
	private JButton closeButton;
	private JPanel buttonPanel;
	private JLabel titleLabel;
	private JTabbedPane tabbedPane;
	private JPanel generalPanel;
	private JPanel citySettingsPanel;
	private JLabel seedLabel;
	private JPanel buildingsPanel;
	private JCheckBox lowDetailBuildingsCheckBox;
	private JCheckBox highDetailBuildingsCheckBox;
	private JSpinner highPolyCountSpinner;
	private JLabel highPolyCountLabel;
	private JCheckBox buildingMaterialsCheckBox;
	private JLabel totalMaterialsLabel;
	private JSpinner totalMaterialsSpinner;
	private JLabel buildingTexturesSizeLabel;
	private JSpinner buildingTexturesSizeSpinner;
	private JPanel buildingOptionsPanel;
	private JPanel streetsTabPanel;
	private JPanel networkPanel;
	private JPanel streetOptionsPanel;
	private JRadioButton manhattanRadio;
	/**
	 * Makes the two network radio buttons mutually exclusive. savePreferences reads the selection
	 * back by comparing each button's model with the group's selection, and selectRadioByCommand
	 * sets it on load.
	 */
	private ButtonGroup presetGroup = new ButtonGroup();
	private JRadioButton parisRadio;
	private JSpinner slopeSpinner;
	private JLabel slopeLimitLabel;
	private JLabel streetsTextureSizeLabel;
	private JSpinner streetsTextureSizeSpinner;
	private JCheckBox streetMaterialsCheckBox;
	private JPanel terrainTabPanel;
	private JPanel streetsContentPanel;
	private JPanel heightmapPanel;
	private JLabel heightmapLabel;
	private JButton heightmapOpenButton;
	/**
	 * Package visible, like citySizeSlider, areaLabel and the population map path field. Its text
	 * is stored as-is under TERRAIN_HEIGHTMAP_PATH, and it is filled either by typing or by the
	 * open button.
	 */
	JTextField heightmapPathField;
	private JLabel waterLevelLabel;
	private JSlider waterLevelSlider;
	private JPanel randomTerrainPanel;
	private JCheckBox randomTerrainCheckBox;
	private JLabel mountainsLabel;
	private JSlider mountainsSlider;
	/**
	 * The main window of SCG.
	 */
	public OptionsFrame() {
		// Every component is allocated before any layout code runs, so a layout can refer to a
		// control from any panel. The fields with initializers (areaLabel, fileChooser,
		// presetGroup) already exist at this point, which is why they are not created here.
		this.tabbedPane = new JTabbedPane();
		this.generalPanel = new JPanel();
		this.citySettingsPanel = new JPanel();
		this.citySizeSlider = new JSlider();
		this.daytimeCheckBox = new JCheckBox();
		this.citySizeLabel = new JLabel();
		this.seedLabel = new JLabel();
		this.seedSpinner = new JSpinner();
		this.citySizeLimitLabel = new JLabel();
		this.terrainTabPanel = new JPanel();
		this.terrainOptionsPanel = new JPanel();
		this.generateTerrainCheckBox = new JCheckBox();
		this.terrainMaterialsCheckBox = new JCheckBox();
		this.vertexSpacingSpinner = new JSpinner();
		this.vertexSpacingLabel = new JLabel();
		this.samplingSizeLabel = new JLabel();
		this.sampleSizeSpinner = new JSpinner();
		this.terrainTexturesSizeLabel = new JLabel();
		this.terrainTexturesSizeSpinner = new JSpinner();
		this.maxHeightLabel = new JLabel();
		this.maxHeightSpinner = new JSpinner();
		this.terrainLimitLabel = new JLabel();
		this.randomTerrainPanel = new JPanel();
		this.mountainsLabel = new JLabel();
		this.mountainsSlider = new JSlider();
		this.heightmapPanel = new JPanel();
		this.randomTerrainCheckBox = new JCheckBox();
		this.heightmapPathField = new JTextField();
		this.heightmapOpenButton = new JButton();
		this.heightmapLabel = new JLabel();
		this.waterLevelLabel = new JLabel();
		this.waterLevelSlider = new JSlider();
		this.streetsContentPanel = new JPanel();
		this.streetOptionsPanel = new JPanel();
		this.networkPanel = new JPanel();
		this.manhattanRadio = new JRadioButton();
		this.parisRadio = new JRadioButton();
		this.streetsTabPanel = new JPanel();
		this.streetMaterialsCheckBox = new JCheckBox();
		this.streetsTextureSizeLabel = new JLabel();
		this.streetsTextureSizeSpinner = new JSpinner();
		this.slopeLimitLabel = new JLabel();
		this.slopeSpinner = new JSpinner();
		this.streetsLimitLabel = new JLabel();
		this.buildingsPanel = new JPanel();
		this.buildingOptionsPanel = new JPanel();
		this.lowDetailBuildingsCheckBox = new JCheckBox();
		this.highDetailBuildingsCheckBox = new JCheckBox();
		this.highPolyCountLabel = new JLabel();
		this.highPolyCountSpinner = new JSpinner();
		this.buildingMaterialsCheckBox = new JCheckBox();
		this.totalMaterialsLabel = new JLabel();
		this.totalMaterialsSpinner = new JSpinner();
		this.buildingTexturesSizeLabel = new JLabel();
		this.buildingTexturesSizeSpinner = new JSpinner();
		this.proOnlyLabel = new JLabel();
		this.buildingsLimitLabel = new JLabel();
		this.populationMapPanel = new JPanel();
		this.populationMapLabel = new JLabel();
		this.populationMapPathField = new JTextField();
		this.populationMapOpenButton = new JButton();
		this.headerPanel = new JPanel();
		this.titleLabel = new JLabel();
		this.appNameLabel = new JLabel();
		this.versionLabel = new JLabel();
		this.buttonPanel = new JPanel();
		this.closeButton = new JButton();
		this.saveButton = new JButton();
		this.saveAndCloseButton = new JButton();
		this.buildLabel = new JLabel();

		// Closing the window ends the whole JVM without calling savePreferences, the same as the
		// close button.
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.setTitle("Suicidator City Generator options");
		// The frame keeps the size that pack() computes below, so later text changes can only
		// resize labels inside that fixed frame.
		this.setResizable(false);

		this.tabbedPane.setFont(new Font("Arial", Font.BOLD, 16));

		// This placeholder lasts only until the slider listener rewrites the text, which happens
		// once the stored size changes the slider value.
		this.areaLabel.setText("500 m\u00b2");

		// The range is 200 to 10000 square metres. The minimum is set after the maximum, so the
		// JSlider default value of 50 is pushed up to 200 here before any listener exists. With
		// snapping on, a drag ends on the nearest tick counted in steps of 100 from the 200
		// minimum, so a drag to 437 ends at 400. Values set in code are not snapped.
		this.citySizeSlider.setMajorTickSpacing(100);
		this.citySizeSlider.setMaximum(10000);
		this.citySizeSlider.setMinimum(200);
		this.citySizeSlider.setSnapToTicks(true);
		this.citySizeSlider.setToolTipText("The maximum area the city can cover. Increase slowly: surfaces increase at the power of 2.");
		// The listener is attached after the range is configured, so those range changes update no
		// label. The later setValue from preferences and the clamp from the edition limit do reach
		// it.
		this.citySizeSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				OptionsFrame.this.citySizeSliderStateChanged(evt);
			}
		});

		// This initial state is replaced by the IS_DAYTIME preference, whose default is also true.
		this.daytimeCheckBox.setSelected(true);
		this.daytimeCheckBox.setText("Day time");
		this.daytimeCheckBox.setToolTipText("Unchecked means it's the night");

		this.citySizeLabel.setText("City size:");

		this.seedLabel.setText("Seed");

		// The no-argument model holds Integer 0 with no minimum, no maximum and a step of 1, so
		// any int seed can be entered. savePreferences parses its text back to an int.
		this.seedSpinner.setModel(new SpinnerNumberModel());
		this.seedSpinner.setToolTipText("Two cities with the same settings and same seed will be identical. Useful to get the exact same city everytime. Use 0 for random seed.");

		// Red notice that the constructor either hides or extends by appending the numeric limit,
		// depending on Launcher.isFullEdition.
		this.citySizeLimitLabel.setForeground(Color.RED);
		this.citySizeLimitLabel.setText("SCG standard is limited to ");

		// Horizontal layout: the size label and the area text share a row, with the limit label
		// below them. The 366-pixel flexible container gap keeps those rows at the left edge. The
		// slider spans the width at 491 pixels or more, followed by the daytime box and the seed
		// row with a fixed 105-pixel spinner after an 18-pixel gap.
		GroupLayout citySettingsPanelLayout = new GroupLayout(this.citySettingsPanel);
		this.citySettingsPanel.setLayout(citySettingsPanelLayout);
		citySettingsPanelLayout.setHorizontalGroup(
				citySettingsPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(citySettingsPanelLayout.createSequentialGroup()
						.add(citySettingsPanelLayout.createParallelGroup(GroupLayout.LEADING)
								.add(citySettingsPanelLayout.createSequentialGroup()
										.add(this.citySizeLabel)
										.add(18, 18, 18)
										.add(this.areaLabel))
										.add(this.citySizeLimitLabel))
										.addContainerGap(366, Short.MAX_VALUE))
										.add(this.citySizeSlider, GroupLayout.DEFAULT_SIZE, 491, Short.MAX_VALUE)
										.add(citySettingsPanelLayout.createSequentialGroup()
												.add(this.daytimeCheckBox)
												.addContainerGap())
												.add(citySettingsPanelLayout.createSequentialGroup()
														.add(this.seedLabel)
														.add(18, 18, 18)
														.add(this.seedSpinner, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE)
														.addContainerGap())
				);
		// Vertical order is size row, limit label, slider, daytime box, then seed row. The
		// trailing gap of at least 90 pixels absorbs any spare height, so the rows stay packed at
		// the top.
		citySettingsPanelLayout.setVerticalGroup(
				citySettingsPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(citySettingsPanelLayout.createSequentialGroup()
						.add(citySettingsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(this.citySizeLabel)
								.add(this.areaLabel))
								.addPreferredGap(LayoutStyle.RELATED)
								.add(this.citySizeLimitLabel)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(this.citySizeSlider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.UNRELATED)
								.add(this.daytimeCheckBox)
								.addPreferredGap(LayoutStyle.UNRELATED)
								.add(citySettingsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
										.add(this.seedLabel)
										.add(this.seedSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
										.addContainerGap(90, Short.MAX_VALUE))
				);

		// Wraps the city settings panel in container margins. Extra width goes to the settings
		// panel; extra height goes to the bottom gap of at least 128 pixels.
		GroupLayout generalPanelLayout = new GroupLayout(this.generalPanel);
		this.generalPanel.setLayout(generalPanelLayout);
		generalPanelLayout.setHorizontalGroup(
				generalPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(generalPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(this.citySettingsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addContainerGap())
				);
		generalPanelLayout.setVerticalGroup(
				generalPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(generalPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(this.citySettingsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(128, Short.MAX_VALUE))
				);

		this.tabbedPane.addTab("General", this.generalPanel);

		// Starts checked, but the TERRAIN_GENERATE preference overwrites this, and
		// updateTerrainControls then sets the dependent controls to match.
		this.generateTerrainCheckBox.setSelected(true);
		this.generateTerrainCheckBox.setText("Create terrain");
		this.generateTerrainCheckBox.setToolTipText("If checked, you'll have the terrain object generated by SCG. Uncheck if you already have your terrain.");
		// A ChangeListener on a check box fires for every button model change, including rollover,
		// press and arm, not only selection. The update methods it reaches must therefore stay
		// idempotent; they only copy the current selection into enabled states.
		this.generateTerrainCheckBox.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				OptionsFrame.this.generateTerrainCheckBoxStateChanged(evt);
			}
		});

		this.terrainMaterialsCheckBox.setSelected(true);
		this.terrainMaterialsCheckBox.setText("Create materials");
		this.terrainMaterialsCheckBox.setToolTipText("Can make terrain generation much longer");
		this.terrainMaterialsCheckBox.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				OptionsFrame.this.terrainMaterialsCheckBoxStateChanged(evt);
			}
		});

		// Integer model from 1 to 100 metres with step 1. The initial 1 is replaced on load by
		// TERRAIN_VERTS_SAMPLE_SIZE, whose default is 10.
		this.vertexSpacingSpinner.setModel(new SpinnerNumberModel(1, 1, 100, 1));
		this.vertexSpacingSpinner.setToolTipText("Lower values give more detailed terrain meshes with more polygons, but increase computation time");

		this.vertexSpacingLabel.setText("Meters between each vertex");

		this.samplingSizeLabel.setText("Sampling size (pixels)");

		// Integer model from 1 to 20 pixels; the load default is 5.
		this.sampleSizeSpinner.setModel(new SpinnerNumberModel(1, 1, 20, 1));
		this.sampleSizeSpinner.setToolTipText("Smaller values give more precise terrain textures, but take longer to compute");

		this.terrainTexturesSizeLabel.setText("Textures size (pixels)");

		// Minimum 32 with a null maximum, so the spinner has no upper bound. The load default is
		// 256.
		this.terrainTexturesSizeSpinner.setModel(new SpinnerNumberModel(32, 32, null, 1));
		this.terrainTexturesSizeSpinner.setToolTipText("The resolution of the terrain textures. Increase if you see a lot of blur on the terrain. Higher = better quality textures, but take longer to compute");

		this.maxHeightLabel.setText("Max possible height (meters)");

		// Minimum 1 metre with no upper bound. The load default is 200, and unlike the other
		// terrain spinners it is not tied to any check box.
		this.maxHeightSpinner.setModel(new SpinnerNumberModel(1, 1, null, 1));
		this.maxHeightSpinner.setToolTipText("The vertical scale = how high is the white value in the heightmap");

		this.terrainLimitLabel.setForeground(Color.RED);
		this.terrainLimitLabel.setText("SCG standard is limited to ");

		// Three indentation levels: the generate box at the left edge, then the vertex spacing and
		// materials rows indented 21 pixels, then the sampling, texture size and limit rows
		// another 21 pixels under the materials box. The vertex and sample spinners share a
		// right-aligned column that is not resizable. The max height row sits apart at the bottom
		// with its own 53-pixel spinner.
		GroupLayout terrainOptionsPanelLayout = new GroupLayout(this.terrainOptionsPanel);
		this.terrainOptionsPanel.setLayout(terrainOptionsPanelLayout);
		terrainOptionsPanelLayout.setHorizontalGroup(
				terrainOptionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(terrainOptionsPanelLayout.createSequentialGroup()
						.add(terrainOptionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
								.add(this.generateTerrainCheckBox)
								.add(terrainOptionsPanelLayout.createSequentialGroup()
										.add(21, 21, 21)
										.add(terrainOptionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
												.add(terrainOptionsPanelLayout.createSequentialGroup()
														.add(21, 21, 21)
														.add(terrainOptionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
																.add(this.samplingSizeLabel)
																.add(terrainOptionsPanelLayout.createSequentialGroup()
																		.add(this.terrainTexturesSizeLabel)
																		.add(64, 64, 64)
																		.add(this.terrainTexturesSizeSpinner, GroupLayout.DEFAULT_SIZE, 63, Short.MAX_VALUE))
																		.add(this.terrainLimitLabel))
																		.addPreferredGap(LayoutStyle.RELATED))
																		.add(GroupLayout.TRAILING, terrainOptionsPanelLayout.createSequentialGroup()
																				.add(terrainOptionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
																						.add(this.vertexSpacingLabel, GroupLayout.PREFERRED_SIZE, 142, GroupLayout.PREFERRED_SIZE)
																						.add(this.terrainMaterialsCheckBox))
																						.addPreferredGap(LayoutStyle.UNRELATED, 61, Short.MAX_VALUE)
																						.add(terrainOptionsPanelLayout.createParallelGroup(GroupLayout.LEADING, false)
																								.add(GroupLayout.TRAILING, this.sampleSizeSpinner)
																								.add(GroupLayout.TRAILING, this.vertexSpacingSpinner)))))
																								.add(terrainOptionsPanelLayout.createSequentialGroup()
																										.add(this.maxHeightLabel)
																										.addPreferredGap(LayoutStyle.RELATED, 80, Short.MAX_VALUE)
																										.add(this.maxHeightSpinner, GroupLayout.PREFERRED_SIZE, 53, GroupLayout.PREFERRED_SIZE)))
																										.addContainerGap())
				);
		// The flexible container gap at the top lets spare height collect above the rows, which
		// keeps this column bottom-aligned beside the random terrain panel.
		terrainOptionsPanelLayout.setVerticalGroup(
				terrainOptionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(terrainOptionsPanelLayout.createSequentialGroup()
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(this.generateTerrainCheckBox)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(terrainOptionsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(this.vertexSpacingSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(this.vertexSpacingLabel))
								.addPreferredGap(LayoutStyle.RELATED)
								.add(this.terrainMaterialsCheckBox)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(terrainOptionsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
										.add(this.sampleSizeSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.add(this.samplingSizeLabel))
										.addPreferredGap(LayoutStyle.RELATED)
										.add(terrainOptionsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
												.add(this.terrainTexturesSizeLabel)
												.add(this.terrainTexturesSizeSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
												.addPreferredGap(LayoutStyle.RELATED)
												.add(this.terrainLimitLabel)
												.addPreferredGap(LayoutStyle.UNRELATED)
												.add(terrainOptionsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
														.add(this.maxHeightLabel)
														.add(this.maxHeightSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
				);

		// The tooltip is set on the panel itself, so it appears over the border and empty areas.
		// The slider inside carries its own tooltip instead.
		this.randomTerrainPanel.setBorder(BorderFactory.createTitledBorder("Random terrain options")	);
		this.randomTerrainPanel.setToolTipText("These are ignored if you provide your own heightmap");

		this.mountainsLabel.setText("Amount of mountains");

		// Uses the default JSlider range of 0 to 100 as a percentage. The
		// TERRAIN_MOUNTAINS_PERCENT fraction is multiplied by 100 on load and divided by 100 on
		// save.
		this.mountainsSlider.setToolTipText("If both mountains and water are at 100%, the city won't have enough room");

		// The label sits on top with a flexible gap to its right, and the slider spans the panel
		// width at 198 pixels or more below it.
		GroupLayout randomTerrainPanelLayout = new GroupLayout(this.randomTerrainPanel);
		this.randomTerrainPanel.setLayout(randomTerrainPanelLayout);
		randomTerrainPanelLayout.setHorizontalGroup(
				randomTerrainPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(randomTerrainPanelLayout.createSequentialGroup()
						.add(this.mountainsLabel)
						.addContainerGap(96, Short.MAX_VALUE))
						.add(this.mountainsSlider, GroupLayout.DEFAULT_SIZE, 198, Short.MAX_VALUE)
				);
		randomTerrainPanelLayout.setVerticalGroup(
				randomTerrainPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(randomTerrainPanelLayout.createSequentialGroup()
						.add(this.mountainsLabel)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(this.mountainsSlider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);

		// No initial selection is set here. The TERRAIN_IS_RANDOM default of true is applied on
		// load, followed by updateRandomTerrainControls.
		this.randomTerrainCheckBox.setText("Terrain is random");
		this.randomTerrainCheckBox.setToolTipText("Check to let SCG make a random terrain for you. Do not check if you have your own heightmap texture");
		this.randomTerrainCheckBox.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				OptionsFrame.this.randomTerrainCheckBoxStateChanged(evt);
			}
		});

		this.heightmapPathField.setToolTipText("The heightmap is a grayscale image you can use to control where hills and mountains are. Dark colors represent low ground, and white higher ground");

		this.heightmapOpenButton.setText("Open...");
		// The path field and this button are enabled only when the random terrain box is
		// unchecked; see updateRandomTerrainControls.
		this.heightmapOpenButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				OptionsFrame.this.heightmapOpenButtonActionPerformed(evt);
			}
		});

		this.heightmapLabel.setText("Heightmap");

		this.waterLevelLabel.setText("Water level");

		// Also a 0 to 100 percentage stored as a fraction. Unlike the mountains slider it stays
		// enabled whether the terrain is random or not.
		this.waterLevelSlider.setToolTipText("Give the city enough room to grow, and do not make the water higher than the ground at the center of the map.");

		// The random box is on top. Below it are the heightmap label, indented 21 pixels, and the
		// stretching path field, beside the 79-pixel open button. Then come the water label and
		// the water slider spanning the full width.
		GroupLayout heightmapPanelLayout = new GroupLayout(this.heightmapPanel);
		this.heightmapPanel.setLayout(heightmapPanelLayout);
		heightmapPanelLayout.setHorizontalGroup(
				heightmapPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(heightmapPanelLayout.createSequentialGroup()
						.add(heightmapPanelLayout.createParallelGroup(GroupLayout.LEADING)
								.add(this.randomTerrainCheckBox)
								.add(heightmapPanelLayout.createSequentialGroup()
										.add(21, 21, 21)
										.add(this.heightmapLabel)
										.addPreferredGap(LayoutStyle.UNRELATED)
										.add(this.heightmapPathField, GroupLayout.DEFAULT_SIZE, 324, Short.MAX_VALUE))
										.add(this.waterLevelLabel))
										.addPreferredGap(LayoutStyle.RELATED)
										.add(this.heightmapOpenButton, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE))
										.add(this.waterLevelSlider, GroupLayout.DEFAULT_SIZE, 491, Short.MAX_VALUE)
				);
		heightmapPanelLayout.setVerticalGroup(
				heightmapPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(heightmapPanelLayout.createSequentialGroup()
						.add(this.randomTerrainCheckBox)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(heightmapPanelLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(this.heightmapLabel, GroupLayout.DEFAULT_SIZE, 19, Short.MAX_VALUE)
								.add(this.heightmapPathField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(this.heightmapOpenButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addPreferredGap(LayoutStyle.UNRELATED)
								.add(this.waterLevelLabel)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(this.waterLevelSlider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addContainerGap())
				);

		// The terrain options at preferred width and the random terrain panel, which takes the
		// remaining width, share the top row. The heightmap panel spans underneath after a fixed
		// 38-pixel gap and receives the extra height.
		GroupLayout terrainTabPanelLayout = new GroupLayout(this.terrainTabPanel);
		this.terrainTabPanel.setLayout(terrainTabPanelLayout);
		terrainTabPanelLayout.setHorizontalGroup(
				terrainTabPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(terrainTabPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(terrainTabPanelLayout.createParallelGroup(GroupLayout.LEADING)
								.add(this.heightmapPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.add(terrainTabPanelLayout.createSequentialGroup()
										.add(this.terrainOptionsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.RELATED)
										.add(this.randomTerrainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
										.addContainerGap())
				);
		terrainTabPanelLayout.setVerticalGroup(
				terrainTabPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(terrainTabPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(terrainTabPanelLayout.createParallelGroup(GroupLayout.LEADING)
								.add(this.randomTerrainPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(this.terrainOptionsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.add(38, 38, 38)
								.add(this.heightmapPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addContainerGap())
				);

		this.tabbedPane.addTab("Terrain", this.terrainTabPanel);

		// The titled border frames the two radio buttons that choose the street network.
		this.networkPanel.setBorder(BorderFactory.createTitledBorder("Network aspect")	);

		// Manhattan starts selected, so the group has a selection before the stored preset is
		// applied. A ButtonGroup gives the user no way to clear it, which keeps the
		// savePreferences lookup supplied with a selected button. Neither radio receives an
		// explicit action command, so AbstractButton returns each button's text as its command.
		// That text is what is saved under STREETS_PRESET and matched on load, so renaming a
		// button changes the stored value.
		this.presetGroup.add(this.manhattanRadio);
		this.manhattanRadio.setSelected(true);
		this.manhattanRadio.setText("Manhattan");

		this.presetGroup.add(this.parisRadio);
		this.parisRadio.setText("Paris");

		GroupLayout networkPanelLayout = new GroupLayout(this.networkPanel);
		this.networkPanel.setLayout(networkPanelLayout);
		// Both radios sit in a left column, with a flexible gap of at least 137 pixels to their
		// right.
		networkPanelLayout.setHorizontalGroup(
				networkPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(networkPanelLayout.createSequentialGroup()
						.add(networkPanelLayout.createParallelGroup(GroupLayout.LEADING)
								.add(this.manhattanRadio)
								.add(this.parisRadio))
								.addContainerGap(137, Short.MAX_VALUE))
								);
		networkPanelLayout.setVerticalGroup(
				networkPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(networkPanelLayout.createSequentialGroup()
						.add(this.manhattanRadio)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(this.parisRadio)
						.addContainerGap(253, Short.MAX_VALUE))
						);

		// No initial selection here; STREETS_CREATE_MATERIALS defaults to true on load. The box
		// itself is never disabled, and only the texture size controls depend on it.
		this.streetMaterialsCheckBox.setText("Create materials");
		this.streetMaterialsCheckBox.setToolTipText("Check to actually see the roads on the terrain, otherwise the buildings will follow them, but you won't see any street.");
		this.streetMaterialsCheckBox.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				OptionsFrame.this.streetMaterialsCheckBoxStateChanged(evt);
			}
		});

		this.streetsTextureSizeLabel.setText("Textures size (pixels)");

		// Minimum 32 with no upper bound; the load default is 512.
		this.streetsTextureSizeSpinner.setModel(new SpinnerNumberModel(32, 32, null, 1));
		this.streetsTextureSizeSpinner.setToolTipText("Resolution of the streets textures. Increase if the streets are blur");

		this.slopeLimitLabel.setText("Slope limit percent");

		// Integer percent from 5 to 100. It is stored as a fraction, so the load default 0.15
		// becomes 15 on the spinner, and saving 15 writes 0.15.
		this.slopeSpinner.setModel(new SpinnerNumberModel(5, 5, 100, 1));
		this.slopeSpinner.setToolTipText("Streets won't go on slopes steeper than that");

		this.streetsLimitLabel.setForeground(Color.RED);
		this.streetsLimitLabel.setText("SCG standard is limited to ");

		GroupLayout streetOptionsPanelLayout = new GroupLayout(this.streetOptionsPanel);
		this.streetOptionsPanel.setLayout(streetOptionsPanelLayout);
		// The materials box is on its own row. The slope label has a fixed 92-pixel gap before its
		// spinner. The texture size row and the limit label are indented 21 pixels, with the
		// texture spinner after a fixed 56-pixel gap.
		streetOptionsPanelLayout.setHorizontalGroup(
				streetOptionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(streetOptionsPanelLayout.createSequentialGroup()
						.add(this.streetMaterialsCheckBox)
						.addContainerGap(150, Short.MAX_VALUE))
						.add(streetOptionsPanelLayout.createSequentialGroup()
								.add(this.slopeLimitLabel)
								.add(92, 92, 92)
								.add(this.slopeSpinner, GroupLayout.DEFAULT_SIZE, 76, Short.MAX_VALUE))
								.add(streetOptionsPanelLayout.createSequentialGroup()
										.add(21, 21, 21)
										.add(streetOptionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
												.add(streetOptionsPanelLayout.createSequentialGroup()
														.add(this.streetsLimitLabel)
														.addContainerGap())
														.add(streetOptionsPanelLayout.createSequentialGroup()
																.add(this.streetsTextureSizeLabel)
																.add(56, 56, 56)
																.add(this.streetsTextureSizeSpinner, GroupLayout.DEFAULT_SIZE, 76, Short.MAX_VALUE))))
				);
		streetOptionsPanelLayout.setVerticalGroup(
				streetOptionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(streetOptionsPanelLayout.createSequentialGroup()
						.add(this.streetMaterialsCheckBox)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(streetOptionsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(this.streetsTextureSizeLabel)
								.add(this.streetsTextureSizeSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(LayoutStyle.RELATED)
								.add(this.streetsLimitLabel)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(streetOptionsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
										.add(this.slopeSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.add(this.slopeLimitLabel))
										.addContainerGap(104, Short.MAX_VALUE))
				);

		// The street options stretch to fill the width, while the network panel keeps its
		// preferred width on the right. Vertically, the network panel fills the full height, and
		// the options panel is followed by a fixed 134-pixel gap.
		GroupLayout streetsContentPanelLayout = new GroupLayout(this.streetsContentPanel);
		this.streetsContentPanel.setLayout(streetsContentPanelLayout);
		streetsContentPanelLayout.setHorizontalGroup(
				streetsContentPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, streetsContentPanelLayout.createSequentialGroup()
						.add(this.streetOptionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(this.networkPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						);
		streetsContentPanelLayout.setVerticalGroup(
				streetsContentPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(this.networkPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.add(streetsContentPanelLayout.createSequentialGroup()
						.add(this.streetOptionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(134, 134, 134))
						);

		GroupLayout streetsTabPanelLayout = new GroupLayout(this.streetsTabPanel);
		this.streetsTabPanel.setLayout(streetsTabPanelLayout);
		// Places the streets content inside container margins and gives it all spare width and
		// height.
		streetsTabPanelLayout.setHorizontalGroup(
				streetsTabPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(streetsTabPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(this.streetsContentPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addContainerGap())
						);
		streetsTabPanelLayout.setVerticalGroup(
				streetsTabPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(streetsTabPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(this.streetsContentPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addContainerGap())
						);

		this.tabbedPane.addTab("Streets", this.streetsTabPanel);

		// No initial state here; BUILDING_CREATE_LOW_POLY defaults to true on load, and no other
		// control depends on this box.
		this.lowDetailBuildingsCheckBox.setText("Create low detail buildings");
		this.lowDetailBuildingsCheckBox.setToolTipText("Low poly buildings form a unique mesh of simple geometric shapes");

		// Loaded with a default of false. When Launcher.isFullEdition is false, the constructor
		// forces it unchecked and disabled after the window is shown.
		this.highDetailBuildingsCheckBox.setText("Create high detail buildings");
		this.highDetailBuildingsCheckBox.setToolTipText("High poly buildings are more detailed and highly optimized, you can reach millions of polygons with them");
		this.highDetailBuildingsCheckBox.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				OptionsFrame.this.highDetailBuildingsCheckBoxStateChanged(evt);
			}
		});

		this.highPolyCountLabel.setText("Number of high poly models");

		// Integer model from 1 to 20 models; the load default of 2 replaces the initial 1.
		this.highPolyCountSpinner.setModel(new SpinnerNumberModel(1, 1, 20, 1));
		this.highPolyCountSpinner.setToolTipText("Higher values give more variety to your city, at the cost of lower performances in Blender");

		this.buildingMaterialsCheckBox.setText("Create materials");
		this.buildingMaterialsCheckBox.setToolTipText("Check to let SCG create and assign materials and textures to the buildings");
		this.buildingMaterialsCheckBox.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				OptionsFrame.this.buildingMaterialsCheckBoxStateChanged(evt);
			}
		});

		this.totalMaterialsLabel.setText("Total materials");

		// Integer model from 1 to 20; the load default is 2.
		this.totalMaterialsSpinner.setModel(new SpinnerNumberModel(1, 1, 20, 1));
		this.totalMaterialsSpinner.setToolTipText("More materials make your city look more varied, at the cost of lower performances in Blender. " +
				"CAREFUL: you can quickly run out of memory, increase slowly!");

		this.buildingTexturesSizeLabel.setText("Textures size (pixels)");

		// Minimum 32 with no upper bound; the load default is 512.
		this.buildingTexturesSizeSpinner.setModel(new SpinnerNumberModel(32, 32, null, 1));
		this.buildingTexturesSizeSpinner.setToolTipText("Resolution of buildings materials. Increase if the buildings are blur. " +
				"CAREFUL: you can quickly run out of memory, increase slowly!");

		// Sits on the same baseline as the high-detail box. It is hidden when
		// Launcher.isFullEdition is true, the case where that box stays usable.
		this.proOnlyLabel.setForeground(Color.RED);
		this.proOnlyLabel.setText("SCG pro only");

		this.buildingsLimitLabel.setForeground(Color.RED);
		this.buildingsLimitLabel.setText("SCG standard is limited to ");

		GroupLayout buildingOptionsPanelLayout = new GroupLayout(this.buildingOptionsPanel);
		this.buildingOptionsPanel.setLayout(buildingOptionsPanelLayout);
		// Check boxes and indented labels form the left column. The three spinners share a right
		// column that is not resizable, and the 88-pixel high poly spinner sets its width. The
		// flexible gap of at least 30 pixels between the columns takes spare width.
		buildingOptionsPanelLayout.setHorizontalGroup(
				buildingOptionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(buildingOptionsPanelLayout.createSequentialGroup()
						.add(buildingOptionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
								.add(this.lowDetailBuildingsCheckBox)
								.add(buildingOptionsPanelLayout.createSequentialGroup()
										.add(this.highDetailBuildingsCheckBox)
										.addPreferredGap(LayoutStyle.UNRELATED)
										.add(this.proOnlyLabel))
										.add(buildingOptionsPanelLayout.createSequentialGroup()
												.add(buildingOptionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
														.add(buildingOptionsPanelLayout.createSequentialGroup()
																.add(21, 21, 21)
																.add(this.highPolyCountLabel))
																.add(this.buildingMaterialsCheckBox)
																.add(buildingOptionsPanelLayout.createSequentialGroup()
																		.add(21, 21, 21)
																		.add(buildingOptionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
																				.add(this.buildingTexturesSizeLabel)
																				.add(this.totalMaterialsLabel)
																				.add(this.buildingsLimitLabel))))
																				.addPreferredGap(LayoutStyle.RELATED, 30, Short.MAX_VALUE)
																				.add(buildingOptionsPanelLayout.createParallelGroup(GroupLayout.TRAILING, false)
																						.add(this.buildingTexturesSizeSpinner)
																						.add(this.totalMaterialsSpinner)
																						.add(this.highPolyCountSpinner, GroupLayout.DEFAULT_SIZE, 88, Short.MAX_VALUE))))
																						.addContainerGap())
				);
		// Rows run top to bottom in the same order as the fields they edit. A trailing gap of at
		// least 61 pixels takes spare height.
		buildingOptionsPanelLayout.setVerticalGroup(
				buildingOptionsPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(buildingOptionsPanelLayout.createSequentialGroup()
						.add(this.lowDetailBuildingsCheckBox)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(buildingOptionsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(this.highDetailBuildingsCheckBox)
								.add(this.proOnlyLabel))
								.addPreferredGap(LayoutStyle.RELATED)
								.add(buildingOptionsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
										.add(this.highPolyCountLabel)
										.add(this.highPolyCountSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(LayoutStyle.RELATED)
										.add(this.buildingMaterialsCheckBox)
										.addPreferredGap(LayoutStyle.RELATED)
										.add(buildingOptionsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
												.add(this.totalMaterialsLabel)
												.add(this.totalMaterialsSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
												.addPreferredGap(LayoutStyle.RELATED)
												.add(buildingOptionsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
														.add(this.buildingTexturesSizeLabel)
														.add(this.buildingTexturesSizeSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
														.addPreferredGap(LayoutStyle.RELATED)
														.add(this.buildingsLimitLabel)
														.addContainerGap(61, Short.MAX_VALUE))
				);

		this.populationMapLabel.setText("Population map");

		this.populationMapPathField.setToolTipText("The population map is a grayscale image where white represents densely populated areas of your city, and dark where almost nobody lives");

		this.populationMapOpenButton.setText("Open...");
		this.populationMapOpenButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				OptionsFrame.this.populationMapOpenButtonActionPerformed(evt);
			}
		});

		// The label, the stretching path field of at least 327 pixels and the open button share
		// one row, separated by unrelated-size gaps.
		GroupLayout populationMapPanelLayout = new GroupLayout(this.populationMapPanel);
		this.populationMapPanel.setLayout(populationMapPanelLayout);
		populationMapPanelLayout.setHorizontalGroup(
				populationMapPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(populationMapPanelLayout.createSequentialGroup()
						.add(this.populationMapLabel)
						.addPreferredGap(LayoutStyle.UNRELATED)
						.add(this.populationMapPathField, GroupLayout.DEFAULT_SIZE, 327, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.UNRELATED)
						.add(this.populationMapOpenButton))
						);
		populationMapPanelLayout.setVerticalGroup(
				populationMapPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(populationMapPanelLayout.createSequentialGroup()
						.add(populationMapPanelLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(this.populationMapLabel)
								.add(this.populationMapPathField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(this.populationMapOpenButton))
								.addContainerGap(66, Short.MAX_VALUE))
				);

		// The building options sit at preferred width above the population map row, which
		// stretches across. Vertically, spare height goes to the options panel, with a fixed
		// 18-pixel gap before the map row.
		GroupLayout buildingsPanelLayout = new GroupLayout(this.buildingsPanel);
		this.buildingsPanel.setLayout(buildingsPanelLayout);
		buildingsPanelLayout.setHorizontalGroup(
				buildingsPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(buildingsPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(buildingsPanelLayout.createParallelGroup(GroupLayout.LEADING)
								.add(this.buildingOptionsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(this.populationMapPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addContainerGap())
				);
		buildingsPanelLayout.setVerticalGroup(
				buildingsPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, buildingsPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(this.buildingOptionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(18, 18, 18)
						.add(this.populationMapPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addContainerGap())
				);

		this.tabbedPane.addTab("Buildings", this.buildingsPanel);

		// Makes the title one point larger than the label's default font by deriving from that
		// font, so the family and style are kept.
		this.titleLabel.setFont(this.titleLabel.getFont().deriveFont(this.titleLabel.getFont().getSize()+1f));
		this.titleLabel.setText("Configure your city");

		this.appNameLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
		this.appNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		this.appNameLabel.setText("Suicidator City Generator");

		this.versionLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
		this.versionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		// The layout gives this label a fixed 160-pixel width, so replacing its text after pack()
		// does not change the header width.
		this.versionLabel.setText("0.5 Pro");

		GroupLayout headerPanelLayout = new GroupLayout(this.headerPanel);
		this.headerPanel.setLayout(headerPanelLayout);
		// The three labels overlap in parallel groups. The version and app name labels are pushed
		// to the right by flexible gaps of at least 336 and 303 pixels, and the title is fixed at
		// 247 pixels on the left.
		headerPanelLayout.setHorizontalGroup(
				headerPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, headerPanelLayout.createSequentialGroup()
						.addContainerGap(336, Short.MAX_VALUE)
						.add(this.versionLabel, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
						.addContainerGap())
						.add(headerPanelLayout.createParallelGroup(GroupLayout.LEADING)
								.add(headerPanelLayout.createSequentialGroup()
										.add(this.titleLabel, GroupLayout.PREFERRED_SIZE, 247, GroupLayout.PREFERRED_SIZE)
										.addContainerGap(259, Short.MAX_VALUE)))
										.add(headerPanelLayout.createParallelGroup(GroupLayout.LEADING)
												.add(GroupLayout.TRAILING, headerPanelLayout.createSequentialGroup()
														.addContainerGap(303, Short.MAX_VALUE)
														.add(this.appNameLabel, GroupLayout.PREFERRED_SIZE, 193, GroupLayout.PREFERRED_SIZE)
														.addContainerGap()))
				);
		// A flexible gap of at least 17 pixels pushes the version label to the bottom, and one of
		// the same size below the app name keeps that label at the top. The title takes at least
		// 32 pixels of height, so both right-hand labels appear beside it.
		headerPanelLayout.setVerticalGroup(
				headerPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(headerPanelLayout.createSequentialGroup()
						.addContainerGap(17, Short.MAX_VALUE)
						.add(this.versionLabel))
						.add(headerPanelLayout.createParallelGroup(GroupLayout.LEADING)
								.add(this.titleLabel, GroupLayout.DEFAULT_SIZE, 32, Short.MAX_VALUE))
								.add(headerPanelLayout.createParallelGroup(GroupLayout.LEADING)
										.add(headerPanelLayout.createSequentialGroup()
												.add(this.appNameLabel)
												.addContainerGap(17, Short.MAX_VALUE)))
				);

		this.closeButton.setText("Close without saving");
		// The close button exits without saving.
		this.closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				OptionsFrame.this.closeButtonActionPerformed(evt);
			}
		});

		this.saveButton.setText("Save");
		// Save writes the preferences and keeps the window open.
		this.saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				OptionsFrame.this.saveButtonActionPerformed(evt);
			}
		});

		this.saveAndCloseButton.setText("Save and Close");
		// Save and Close writes the preferences, then exits.
		this.saveAndCloseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				OptionsFrame.this.saveAndCloseButtonActionPerformed(evt);
			}
		});

		this.buildLabel.setFont(new Font("Tahoma", Font.ITALIC, 12));
		this.buildLabel.setText("built 01/01/2000, 12:30");

		GroupLayout buttonPanelLayout = new GroupLayout(this.buttonPanel);
		this.buttonPanel.setLayout(buttonPanelLayout);
		// The build label stretches from 179 pixels to take all spare width on the left, which
		// pushes the three buttons to the right edge. The save button is fixed at 73 pixels.
		buttonPanelLayout.setHorizontalGroup(
				buttonPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, buttonPanelLayout.createSequentialGroup()
						.add(this.buildLabel, GroupLayout.DEFAULT_SIZE, 179, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(this.closeButton)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(this.saveButton, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(this.saveAndCloseButton))
						);
		buttonPanelLayout.setVerticalGroup(
				buttonPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(buttonPanelLayout.createParallelGroup(GroupLayout.BASELINE)
						.add(this.saveAndCloseButton)
						.add(this.saveButton)
						.add(this.closeButton)
						.add(this.buildLabel))
						);

		GroupLayout mainPanelLayout = new GroupLayout(this.getContentPane());
		this.getContentPane().setLayout(mainPanelLayout);
		// The header and button panels stretch to the full width. The tabbed pane spans from at
		// least 516 pixels and is aligned to the trailing edge.
		mainPanelLayout.setHorizontalGroup(
				mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(mainPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
								.add(mainPanelLayout.createSequentialGroup()
										.add(this.headerPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addContainerGap())
										.add(mainPanelLayout.createSequentialGroup()
												.add(this.buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
												.addContainerGap())
												.add(GroupLayout.TRAILING, this.tabbedPane, GroupLayout.DEFAULT_SIZE, 516, Short.MAX_VALUE)))
				);
		// The tabbed pane is the only part that grows vertically, from 384 pixels. The header and
		// button panels stay at their preferred heights.
		mainPanelLayout.setVerticalGroup(
				mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(mainPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(this.headerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(this.tabbedPane, GroupLayout.DEFAULT_SIZE, 384, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(this.buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addContainerGap())
				);

		// Sizes the non-resizable frame to the layouts' preferred sizes, which fixes its final
		// size. Texts and visibility set later must fit inside it.
		this.pack();

		// end of visual stuff, follows instructions
		this.versionLabel.setText("0_5_4 Free");
		// Replaces the placeholder text written above; the label already has its size from pack().
		this.buildLabel.setText("Built 17/02/2012, 07:27");
		// Because both open buttons share this chooser, this one filter applies to both file
		// dialogs.
		this.fileChooser.setFileFilter(new ImageFileFilter());

		// Reads from the user node named after this class's package. savePreferences opens the
		// same node, so each key string must match exactly between the two methods. Each get call
		// returns its default when the key is absent, and the typed getters also return it when
		// the stored text cannot be parsed as that type.
		Preferences prefs = Preferences.userNodeForPackage(this.getClass());
		//GENERAL
		this.citySizeSlider.setValue(prefs.getInt("CITY_SIZE_SQUARE_METERS", 500));
		// Boolean read with a default of true, matching the check box's initial state.
		this.daytimeCheckBox.setSelected(prefs.getBoolean("IS_DAYTIME", true));
		// A seed of 0 is both the default and the spinner's initial value, so a first run causes
		// no spinner change event.
		seedSpinner.setValue(prefs.getInt("CITY_SEED", 0));
		//TERRAIN
		this.generateTerrainCheckBox.setSelected(prefs.getBoolean("TERRAIN_GENERATE", true));
		// Called explicitly after each check box load, because setSelected fires no change when
		// the loaded value equals the current one. Without these calls, the dependent controls
		// could keep a stale enabled state.
		this.updateTerrainControls();
		// Loaded after the generate box, because updateTerrainMaterialsControls reads both boxes
		// and is only right once both are set.
		this.terrainMaterialsCheckBox.setSelected(prefs.getBoolean("TERRAIN_GENERATE_MATERIALS", true));
		this.updateTerrainMaterialsControls();
		this.randomTerrainCheckBox.setSelected(prefs.getBoolean("TERRAIN_IS_RANDOM", true));
		// Applies the mutual exclusion between the mountains slider and the heightmap controls for
		// the loaded choice.
		this.updateRandomTerrainControls();
		// An empty default leaves the field blank, and that blank text is saved back unchanged.
		this.heightmapPathField.setText(prefs.get("TERRAIN_HEIGHTMAP_PATH", ""));
		// Converts the stored fraction to a slider percent; the int cast truncates rather than
		// rounds.
		this.mountainsSlider.setValue((int)(100 * prefs.getFloat("TERRAIN_MOUNTAINS_PERCENT", 0.7f)));
		// With the default 0.2, 100 times 0.2 gives 20, so the water slider starts at 20.
		this.waterLevelSlider.setValue((int)(100 * prefs.getFloat("TERRAIN_WATER_PERCENT", 0.2f)));
		// Spinner values are boxed Integers, matching the Integer models, so savePreferences can
		// parse their text back.
		this.vertexSpacingSpinner.setValue(prefs.getInt("TERRAIN_VERTS_SAMPLE_SIZE", 10));
		this.sampleSizeSpinner.setValue(prefs.getInt("TERRAIN_PIXEL_SAMPLE_SIZE", 5));
		// Texture size defaults to 256 here and to 512 for streets and buildings.
		this.terrainTexturesSizeSpinner.setValue(prefs.getInt("TERRAIN_TEXTURES_SIZE", 256));
		this.maxHeightSpinner.setValue(prefs.getInt("TERRAIN_MAX_HEIGHT", 200));
		//STREETS
		this.streetMaterialsCheckBox.setSelected(prefs.getBoolean("STREETS_CREATE_MATERIALS", true));
		this.updateStreetsControls();
		this.streetsTextureSizeSpinner.setValue(prefs.getInt("STREETS_TEXTURE_SIZE", 512));
		// The default 0.15 becomes slope 15. savePreferences divides the spinner's integer by 100
		// to reverse this.
		this.slopeSpinner.setValue((int)(100 * prefs.getFloat("STREETS_SLOPE_PERCENT", 0.15f)));
		// Selects the radio whose text equals the stored string. An unknown or outdated string
		// leaves Manhattan, selected earlier, in place.
		OptionsFrame.selectRadioByCommand(presetGroup, prefs.get("STREETS_PRESET", "Manhattan")); 
		//BUILDINGS
		this.lowDetailBuildingsCheckBox.setSelected(prefs.getBoolean("BUILDING_CREATE_LOW_POLY", true));
		// Defaults to unchecked, which is also the only state it can keep when
		// Launcher.isFullEdition is false.
		this.highDetailBuildingsCheckBox.setSelected(prefs.getBoolean("BUILDING_CREATE_HIGH_POLY", false));
		this.updateHighDetailBuildingControls();
		// Loaded before the material totals, but the order does not matter here because
		// updateBuildingMaterialsControls reads only this box.
		this.buildingMaterialsCheckBox.setSelected(prefs.getBoolean("BUILDING_CREATE_MATERIALS", true));
		this.updateBuildingMaterialsControls();
		this.totalMaterialsSpinner.setValue(prefs.getInt("BUILDING_TOTAL_MATERIALS", 2));
		this.highPolyCountSpinner.setValue(prefs.getInt("BUILDING_TOTAL_HIGH_POLY_MODELS", 2));
		this.buildingTexturesSizeSpinner.setValue(prefs.getInt("BUILDING_TEXTURES_SIZE", 512));
		// The population map path is loaded as raw text with an empty default, like the heightmap
		// path.
		this.populationMapPathField.setText(prefs.get("BUILDING_POPMAP_PATH", ""));
		//Preferences done
		this.setLocationRelativeTo(null);
		// The window is shown before the edition limits below are applied, so those changes take
		// effect on a visible frame.
		this.setVisible(true);
		//limitations
		if (Launcher.isFullEdition){
			this.citySizeLimitLabel.setVisible(false);
			this.streetsLimitLabel.setVisible(false);
			this.buildingsLimitLabel.setVisible(false);
			this.terrainLimitLabel.setVisible(false);
			this.proOnlyLabel.setVisible(false);
		} else {
			// Clearing the box fires its listener, which disables the model count controls.
			// Disabling the box then stops the user from checking it again, so savePreferences
			// always stores false in this case.
			this.highDetailBuildingsCheckBox.setSelected(false);
			this.highDetailBuildingsCheckBox.setEnabled(false);
			// Lowering the maximum also clamps the current value, so a stored 2000 becomes 500 and
			// the slider listener updates the area label. The slider now spans 200 to 500, and
			// that clamped value is what a later save writes.
			this.citySizeSlider.setMaximum(500);
			// Appends each limit number to the base text of its red label, so the city label ends
			// with 500 and the streets label with 1024.
			this.citySizeLimitLabel.setText(citySizeLimitLabel.getText() + 500);
			this.streetsLimitLabel.setText(streetsLimitLabel.getText() + 1024);
			this.buildingsLimitLabel.setText(buildingsLimitLabel.getText() + 256);
			this.terrainLimitLabel.setText(terrainLimitLabel.getText() + 256);
		}

	}

	/**
	 * Rewrites the area text from the current value, so 1200 becomes 1200 m². It runs on every
	 * value change, whether from a drag, a setValue call or a range clamp.
	 */
	private void citySizeSliderStateChanged(ChangeEvent evt) {
		this.areaLabel.setText(this.citySizeSlider.getValue() + " m\u00b2");
	}

	
	/**
	 * Any change on the street materials box recomputes the enabled state of the street texture
	 * controls.
	 */
	private void streetMaterialsCheckBoxStateChanged(ChangeEvent evt) {
		this.updateStreetsControls();
	}
	/**
	 * Opens the shared chooser as a modal dialog with no parent frame. Only an approved choice
	 * replaces the field, so cancel or an error leaves the current text. The selected file's
	 * absolute path is written, so a later save stores a full path.
	 */
	private void heightmapOpenButtonActionPerformed(ActionEvent evt) {
		if(fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION){
			this.heightmapPathField.setText(fileChooser.getSelectedFile().getAbsolutePath());
		}
	}

	/**
	 * Ends the JVM without calling savePreferences, so edits since the last Save are lost, while
	 * anything written by an earlier Save remains.
	 */
	private void closeButtonActionPerformed(ActionEvent evt) {
		System.exit(0);
	}
	/**
	 * Walks every button in the group and selects each one whose action command equals command.
	 * Selecting through the ButtonGroup deselects the others, so with duplicate commands the last
	 * match wins, and with no match the selection is unchanged. Every element is cast to
	 * JRadioButton, so the group may hold only radio buttons.
	 */
	private static void selectRadioByCommand(final ButtonGroup buttons, final String command){
	    Enumeration<AbstractButton> en = buttons.getElements();
	    while(en.hasMoreElements()){
	        JRadioButton btn = (JRadioButton)en.nextElement();
	        if(btn.getActionCommand().equals(command))
	            buttons.setSelected(btn.getModel(), true);
	    }
	}
	
	/**
	 * Recomputes the terrain controls on any change of the generate box.
	 */
	private void generateTerrainCheckBoxStateChanged(
			ChangeEvent evt) {
		this.updateTerrainControls();
	}

	/**
	 * Recomputes only the sampling and texture controls, the only ones that depend on the
	 * materials box.
	 */
	private void terrainMaterialsCheckBoxStateChanged(
			ChangeEvent evt) {
		this.updateTerrainMaterialsControls();
	}

	/**
	 * Switches between the mountains slider and the heightmap controls.
	 */
	private void randomTerrainCheckBoxStateChanged(ChangeEvent evt) {
		this.updateRandomTerrainControls();
	}
	/**
	 * These red labels all start with the same base text and receive an appended limit, or are
	 * hidden, at the end of the constructor.
	 */
	private JLabel citySizeLimitLabel;
	private JLabel streetsLimitLabel;
	private JLabel buildingsLimitLabel;
	private JLabel terrainLimitLabel;
	private JLabel proOnlyLabel;
	private JPanel terrainOptionsPanel;
	private JCheckBox generateTerrainCheckBox;
	private JCheckBox terrainMaterialsCheckBox;
	private JLabel maxHeightLabel;
	private JSpinner maxHeightSpinner;
	private JLabel samplingSizeLabel;
	private JSpinner sampleSizeSpinner;
	private JLabel terrainTexturesSizeLabel;
	private JSpinner terrainTexturesSizeSpinner;
	private JLabel vertexSpacingLabel;
	private JSpinner vertexSpacingSpinner;
	private JPanel populationMapPanel;
	private JLabel populationMapLabel;
	/**
	 * Package visible like the heightmap path field, and likewise filled by typing or by its open
	 * button.
	 */
	JTextField populationMapPathField;
	private JButton populationMapOpenButton;

	/**
	 * Keeps the high poly count controls in step with the high-detail box.
	 */
	private void highDetailBuildingsCheckBoxStateChanged(ChangeEvent evt) {
		this.updateHighDetailBuildingControls();
	}
	/**
	 * Keeps the material count and building texture controls in step with the materials box.
	 */
	private void buildingMaterialsCheckBoxStateChanged(ChangeEvent evt) {
		this.updateBuildingMaterialsControls();
	}
	
	/**
	 * Writes every value to the preferences node but leaves the window open, so the user can keep
	 * editing and save again.
	 */
	private void saveButtonActionPerformed(ActionEvent evt) {
		this.savePreferences();
	}
	/**
	 * Saves first, so the values are written before the JVM ends.
	 */
	private void saveAndCloseButtonActionPerformed(ActionEvent evt) {
		this.savePreferences();
		System.exit(0);
	}
	/**
	 * Reads every control and writes it under the key the constructor loads, so that values
	 * survive a save and reload. Integer spinners go through their string form, sliders and the
	 * slope through fractions of 100, check boxes as booleans and paths as raw text. Disabled
	 * controls are saved too, keeping their last values.
	 */
	final void savePreferences(){
		Preferences prefs = Preferences.userNodeForPackage(this.getClass());
		//GENERAL
		prefs.putInt("CITY_SIZE_SQUARE_METERS", this.citySizeSlider.getValue());
		prefs.putBoolean("IS_DAYTIME", this.daytimeCheckBox.isSelected());
		// Spinner values are Integers here, so parsing their text returns the same int. Text that
		// is not an integer would raise NumberFormatException, stopping the save midway.
		prefs.putInt("CITY_SEED", Integer.parseInt(seedSpinner.getValue().toString()));
		//TERRAIN
		prefs.putBoolean("TERRAIN_GENERATE", this.generateTerrainCheckBox.isSelected());
		prefs.putBoolean("TERRAIN_GENERATE_MATERIALS", this.terrainMaterialsCheckBox.isSelected());
		prefs.putBoolean("TERRAIN_IS_RANDOM", this.randomTerrainCheckBox.isSelected());
		prefs.put("TERRAIN_HEIGHTMAP_PATH", this.heightmapPathField.getText());
		// Slider 70 is stored as 0.7, the reverse of the multiply done on load.
		prefs.putFloat("TERRAIN_MOUNTAINS_PERCENT", this.mountainsSlider.getValue() / 100f);
		prefs.putFloat("TERRAIN_WATER_PERCENT", this.waterLevelSlider.getValue() / 100f);
		prefs.putInt("TERRAIN_VERTS_SAMPLE_SIZE", Integer.parseInt(vertexSpacingSpinner.getValue().toString()));
		prefs.putInt("TERRAIN_PIXEL_SAMPLE_SIZE", Integer.parseInt(sampleSizeSpinner.getValue().toString()));
		prefs.putInt("TERRAIN_TEXTURES_SIZE", Integer.parseInt(terrainTexturesSizeSpinner.getValue().toString()));
		prefs.putInt("TERRAIN_MAX_HEIGHT", Integer.parseInt(maxHeightSpinner.getValue().toString()));
		//STREETS
		prefs.putBoolean("STREETS_CREATE_MATERIALS", this.streetMaterialsCheckBox.isSelected());
		prefs.putInt("STREETS_TEXTURE_SIZE", Integer.parseInt(this.streetsTextureSizeSpinner.getValue().toString()));
		// The spinner's integer percent is divided by 100, so a slope of 15 is stored as 0.15.
		prefs.putFloat("STREETS_SLOPE_PERCENT", Integer.parseInt(this.slopeSpinner.getValue().toString()) / 100f);
		// Finds the button whose model is the group's current selection. Since no action command
		// is set, its action command is its text.
		ButtonGroup group = this.presetGroup;
		JRadioButton selectedButton = null;
		for (Enumeration<AbstractButton> buttons = group.getElements(); buttons.hasMoreElements();) {
	        JRadioButton button = (JRadioButton) buttons.nextElement();

	        if (button.getModel() == group.getSelection()) {
	            selectedButton = button; break;
	        }
	    }
		// Relies on a selected button: Manhattan is selected at startup and a ButtonGroup never
		// lets the user clear it.
		prefs.put("STREETS_PRESET", selectedButton.getActionCommand());
		//BUILDINGS
		prefs.putBoolean("BUILDING_CREATE_LOW_POLY", this.lowDetailBuildingsCheckBox.isSelected());
		prefs.putBoolean("BUILDING_CREATE_HIGH_POLY", this.highDetailBuildingsCheckBox.isSelected());
		prefs.putBoolean("BUILDING_CREATE_MATERIALS", this.buildingMaterialsCheckBox.isSelected());
		prefs.putInt("BUILDING_TOTAL_HIGH_POLY_MODELS", Integer.parseInt(this.highPolyCountSpinner.getValue().toString()));
		prefs.putInt("BUILDING_TOTAL_MATERIALS", Integer.parseInt(this.totalMaterialsSpinner.getValue().toString()));
		prefs.putInt("BUILDING_TEXTURES_SIZE", Integer.parseInt(this.buildingTexturesSizeSpinner.getValue().toString()));
		// Both paths are stored with put, so an empty field saves an empty string, the same as the
		// load default.
		prefs.put("BUILDING_POPMAP_PATH", this.populationMapPathField.getText());
	}
	/**
	 * What to do when the user clicks the button to select the population map.
	 */
	private void populationMapOpenButtonActionPerformed(ActionEvent evt) {
		// Same pattern as the heightmap button. Because the chooser is shared, it opens in the
		// directory last used for either map.
		if(fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION){
			this.populationMapPathField.setText(fileChooser.getSelectedFile().getAbsolutePath());
		}
	}
	/**
	 * Only the street texture size controls follow the materials box. The slope spinner and the
	 * box itself are never disabled.
	 */
	final void updateStreetsControls(){
		this.streetsTextureSizeLabel.setEnabled(streetMaterialsCheckBox.isSelected());
		this.streetsTextureSizeSpinner.setEnabled(streetMaterialsCheckBox.isSelected());	}
	/**
	 * Updates the enable/disable state of high detail building controls, according to when the corresponding check box is checked or not.
	 */
	final void updateHighDetailBuildingControls(){
		// The count spinner and its label follow the box. When Launcher.isFullEdition is false,
		// the box is forced off, so both stay disabled.
		boolean isHighDetailEnabled = this.highDetailBuildingsCheckBox.isSelected();
		this.highPolyCountSpinner.setEnabled(isHighDetailEnabled);
		this.highPolyCountLabel.setEnabled(isHighDetailEnabled);
	}
	/**
	 * All four controls share one flag, so unchecking materials disables the total materials and
	 * texture size rows together while keeping their values for saving.
	 */
	final void updateBuildingMaterialsControls(){
		boolean areBuildingMaterialsEnabled = this.buildingMaterialsCheckBox.isSelected();
		this.totalMaterialsSpinner.setEnabled(areBuildingMaterialsEnabled);
		this.totalMaterialsLabel.setEnabled(areBuildingMaterialsEnabled);
		this.buildingTexturesSizeSpinner.setEnabled(areBuildingMaterialsEnabled);
		this.buildingTexturesSizeLabel.setEnabled(areBuildingMaterialsEnabled);
	}
	/**
	 * Delegates to updateTerrainSampleControls, because those controls depend on both this box and
	 * the generate box.
	 */
	final void updateTerrainMaterialsControls(){
		this.updateTerrainSampleControls();
	}
	/**
	 * Unchecking generate disables the materials box but keeps its selected state, so checking
	 * generate again restores the earlier combination. The sample controls are then recomputed
	 * because they need both boxes.
	 */
	final void updateTerrainControls(){
		boolean isTerrainEnabled = this.generateTerrainCheckBox.isSelected();
		this.vertexSpacingSpinner.setEnabled(isTerrainEnabled);
		this.vertexSpacingLabel.setEnabled(isTerrainEnabled);
		this.terrainMaterialsCheckBox.setEnabled(isTerrainEnabled);
		this.updateTerrainSampleControls();
	}

	/**
	 * The mountains controls and the heightmap controls are opposites: checking random enables the
	 * slider and disables the path field, the open button and the label. The water slider is left
	 * alone.
	 */
	final void updateRandomTerrainControls(){
		boolean isRandomTerrain = this.randomTerrainCheckBox.isSelected();
		this.mountainsSlider.setEnabled(isRandomTerrain);
		this.mountainsLabel.setEnabled(isRandomTerrain);
		this.heightmapPathField.setEnabled(!isRandomTerrain);
		this.heightmapOpenButton.setEnabled(!isRandomTerrain);
		this.heightmapLabel.setEnabled(!isRandomTerrain);
	}
	/**
	 * Enables the terrain texture controls only when both the terrain and its materials are generated.
	 */
	private void updateTerrainSampleControls(){
		// Each control is enabled only when both boxes are checked. For example, generate on with
		// materials off disables all four, and generate off disables them whatever the materials
		// box shows.
		this.sampleSizeSpinner.setEnabled(generateTerrainCheckBox.isSelected() && terrainMaterialsCheckBox.isSelected());
		this.samplingSizeLabel.setEnabled(generateTerrainCheckBox.isSelected() && terrainMaterialsCheckBox.isSelected());
		this.terrainTexturesSizeSpinner.setEnabled(generateTerrainCheckBox.isSelected() && terrainMaterialsCheckBox.isSelected());
		this.terrainTexturesSizeLabel.setEnabled(generateTerrainCheckBox.isSelected() && terrainMaterialsCheckBox.isSelected());
	}
}
