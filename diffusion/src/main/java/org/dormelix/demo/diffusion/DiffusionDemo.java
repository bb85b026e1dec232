/*
 * Builds a Swing window in which the user lays out a starting grid of cells, then runs a cellular
 * automaton experiment on that grid and shows each step live. A GridSetupModel holds the edited
 * cells and feeds the Grid2D view. The spinners and checkbox write into it for the selected cell,
 * and the selection listener loads the selected cell back into those controls. On Run, a
 * background thread copies the model into a SquareNDGrid that is passed as the fixed INITIAL_GRID
 * parameter, and an observer listener copies every observed step back into the same model. When
 * execution returns, the controls are restored on the event thread.
 */
package org.dormelix.demo.diffusion;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatter;

import org.dormelix.SimSystem;
import org.dormelix.cellularautomaton.model.ICell;
import org.dormelix.cellularautomaton.model.IReadOnlyGrid;
import org.dormelix.cellularautomaton.model.SquareNDGrid;
import org.dormelix.cellularautomaton.observation.CellularAutomatonGridInstrumenterFactory;
import org.dormelix.cellularautomaton.observation.CellularAutomatonGridObserver;
import org.dormelix.core.experiments.BaseExperiment;
import org.dormelix.core.experiments.ComputationTaskRuntimeInformation;
import org.dormelix.core.experiments.IExperimentExecutionListener;
import org.dormelix.core.experiments.taskrunner.ITaskRunner;
import org.dormelix.core.observe.INotifyingObserver;
import org.dormelix.core.observe.IObservable;
import org.dormelix.core.observe.listener.IObserverListener;
import org.dormelix.core.parameters.ParameterizedFactory;
import org.dormelix.gui.visualization.grid.DefaultGridSelectionModel;
import org.dormelix.gui.visualization.grid.Grid2D;
import org.dormelix.gui.visualization.grid.GridSelectionMetaphor;
import org.dormelix.gui.visualization.grid.IGridSelectionListener;
import org.evralix.tumorstroma.model.Ecm;
import org.evralix.tumorstroma.model.ITumorStromaCell;
import org.evralix.tumorstroma.model.Pcc;
import org.evralix.tumorstroma.model.TumorStromaCAModel;

public class DiffusionDemo extends JFrame {

    private static final long serialVersionUID = 1L;

    /**
     * Falls back to the default look and feel when the system one cannot be set, then centres the
     * window on screen.
     */
    public static void main(String[] args) {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException e) {
            // no look and feel required
        } catch (InstantiationException e) {
            // no look and feel required
        } catch (IllegalAccessException e) {
            // no look and feel required
        } catch (UnsupportedLookAndFeelException e) {
            // no look and feel required
        }

        DiffusionDemo demo = new DiffusionDemo();
        demo.setLocationRelativeTo(null);
        demo.setVisible(true);
    }

    public DiffusionDemo() {
        initComponents();

        // The registry is touched on a separate thread, so its loading does not delay showing the
        // window.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // enforce loading of the registry
                SimSystem.getRegistry();
            }
        }).start();
    }

    private void initComponents() {
        setSize(800, 600);
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setLayout(new BorderLayout());

        // The model is seeded before the view is built, so the first paint already shows the
        // default layout.
        final GridSetupModel setupModel = new GridSetupModel();
        initGridModel(setupModel);
        final Grid2D grid = new Grid2D(setupModel);
        grid.setCellRenderer(new TumorStromaGridCellRenderer());
        grid.setBackground(Color.WHITE);
        grid.setForeground(Color.GRAY);
        grid.setBorder(new LineBorder(Color.GRAY));

        // Only one interval can be selected, and the cell editors below act only on the top-left
        // cell of its bounding box.
        final DefaultGridSelectionModel selectionModel =
                new DefaultGridSelectionModel(
                        ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        grid.setSelectionModel(selectionModel);

        // add default selection metaphor
        GridSelectionMetaphor.createSelectionMetaphorFor(grid);

        JPanel optionPanel = new JPanel(new BorderLayout());

        // setup size setter
        Box sizeBox = Box.createHorizontalBox();

        // Both spinners start from the model's current bounds and allow 1 to 1000 cells per side.
        final JSpinner widthSpinner =
                new JSpinner(new SpinnerNumberModel(setupModel.getBounds()
                        .width, 1, 1000, 1));

        final JSpinner heightSpinner =
                new JSpinner(new SpinnerNumberModel(setupModel.getBounds()
                        .height, 1, 1000, 1));

        // Without this the spinners only commit on Enter or on focus loss, so the grid would not
        // resize while the user types.
        commitOnValid(widthSpinner);
        commitOnValid(heightSpinner);

        // Shared by both spinners: each change reads both values and replaces the model bounds,
        // which fires a bounds change to the view.
        ChangeListener changeListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                setupModel.setSize(((Number) widthSpinner.getValue()).intValue(),
                        ((Number) heightSpinner.getValue()).intValue());

            }
        };
        widthSpinner.addChangeListener(changeListener);
        heightSpinner.addChangeListener(changeListener);

        sizeBox.add(new JLabel("width: "));
        sizeBox.add(widthSpinner);
        sizeBox.add(Box.createHorizontalStrut(10));
        sizeBox.add(new JLabel("height: "));
        sizeBox.add(heightSpinner);

        // The upper limit is the renderer's SCALE, so a full-mass cell fills its square.
        final JSpinner massSpinner =
                new JSpinner(new SpinnerNumberModel(0, 0, TumorStromaGridCellRenderer.SCALE, 0.2));
        commitOnValid(massSpinner);

        // Both cell editors stay disabled until a cell is selected.
        final JCheckBox blockedCheckBox = new JCheckBox(" or ");
        blockedCheckBox.setEnabled(false);
        massSpinner.setEnabled(false);

        // Writes the edited value into the top-left cell of the selection: a checked box stores
        // Pcc.getPcc(0), otherwise an Ecm with the spinner's mass is stored. The mass spinner is
        // disabled while the box is checked, and with no selection nothing is written.
        changeListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {

                massSpinner.setEnabled(!blockedCheckBox.isSelected());

                Point coord = null;

                if (!grid.getSelectionModel().isSelectionEmpty()) {
                    Rectangle b =
                            grid.getSelectionModel().getSelectionBoundingBox();

                    coord = new Point(b.x, b.y);

                    ITumorStromaCell result = null;
                    if (blockedCheckBox.isSelected()) {
                        result = Pcc.getPcc(0);
                    } else {
                        result =
                                Ecm.getEcm(((Number) massSpinner.getValue()).doubleValue());
                    }

                    setupModel.setValueAt(coord.x, coord.y, result);
                }
            }
        };
        blockedCheckBox.addChangeListener(changeListener);
        massSpinner.addChangeListener(changeListener);

        // Loads the selected cell into the editors, and an empty cell is shown as Ecm.getEcm(0).
        // Because setValue, setSelected and setEnabled here can fire the editing listener, loading
        // a cell can write its shown value straight back into the model.
        grid.getSelectionModel().addGridSelectionListener(
                new IGridSelectionListener() {
                    @Override
                    public void selectionChanged(int startX, int startY,
                            int endX, int endY) {
                        if (grid.getSelectionModel().isSelectionEmpty()) {
                            blockedCheckBox.setEnabled(false);
                            massSpinner.setEnabled(false);
                        } else {
                            Rectangle b =
                                    grid.getSelectionModel().getSelectionBoundingBox();
                            ITumorStromaCell value =
                                    (ITumorStromaCell) grid.getModel().getValueAt(b.x,
                                            b.y);
                            if (value == null) {
                                value = Ecm.getEcm(0);
                            }

                            if (value instanceof Ecm) {
                                massSpinner.setValue(((Ecm) value).getConcentration());

                                blockedCheckBox.setEnabled(true);
                                blockedCheckBox.setSelected(false);
                            }
                            // The box is checked before the mass is reset, so any change fired by
                            // the reset writes Pcc.getPcc(0) rather than a zero-mass Ecm.
                            if (value instanceof Pcc) {
                                blockedCheckBox.setEnabled(true);
                                blockedCheckBox.setSelected(true);
                                massSpinner.setValue(0);
                            }
                        }

                    }
                });

        Box cellBox = Box.createVerticalBox();
        Box hB = Box.createHorizontalBox();
        hB.add(new JLabel("excluded volume: "));
        hB.add(blockedCheckBox);
        hB.add(Box.createHorizontalGlue());
        cellBox.add(hB);
        hB = Box.createHorizontalBox();
        hB.add(new JLabel("molecular mass: "));
        hB.add(massSpinner);
        hB.add(Box.createHorizontalGlue());
        cellBox.add(hB);

        JEditorPane help =
                new JEditorPane("text/html", "<html>Help:\r\n"
                        + "<ol>\r\n"
                        + "<li>Set the size of the grid below</li>\r\n"
                        + "<li>Select a cell in the left view</li>\r\n"
                        + "<li>Select whether it should represent an <i>excluded volume</i> or <i>molecular mass</i> from below</li>\r\n"
                        + "<li>Go back to 2. or start simulation by clicking the <i>Run</i> button</li>\r\n"
                        + "<li>The simulation can be stopped anytime using the <i>Stop</i> button</li>\r\n"
                        + "<li>The grid can be reset by clicking the <i>Clear</i> button</li>\r\n"
                        + "<li>The grid can be zoomed with the mouse-wheel and moved with the right mouse button clicked and dragged</li>\r\n"
                        + "</ol>\r\n" + "</html>");
        help.setEditable(false);

        JScrollPane helpScroll = new JScrollPane(help);
        helpScroll.setPreferredSize(new Dimension(250, 350));

        Box vBox = Box.createVerticalBox();
        vBox.add(helpScroll);
        vBox.add(Box.createVerticalStrut(10));
        vBox.add(sizeBox);
        vBox.add(Box.createVerticalStrut(10));
        vBox.add(cellBox);

        optionPanel.add(vBox, BorderLayout.PAGE_START);

        JComponent buttons = new JPanel(new GridLayout(1, 2));

        // Runs on the notifying thread for each update of a grid observer: it copies every cell
        // within the setup model's current bounds from the observed grid into the setup model, so
        // the view repaints that step, then pauses the notifying thread for 5 ms. Updates from
        // other observer types are ignored.
        IObserverListener demoListener = new IObserverListener() {

            @Override
            public void updateOccurred(
                    INotifyingObserver<? extends IObservable> observer) {
                if (observer instanceof CellularAutomatonGridObserver) {
                    IReadOnlyGrid observedGrid =
                            ((CellularAutomatonGridObserver) observer).getGrid();
                    Rectangle b = setupModel.getBounds();

                    for (int x = 0; x < b.getWidth(); x++) {
                        for (int y = 0; y < b.getHeight(); y++) {
                            setupModel.setValueAt(x, y,
                                    (ITumorStromaCell) observedGrid.getCellForCoords(x,
                                            y));
                        }
                    }

                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        // ignore
                    }

                }

            }

            @Override
            public void init(ComputationTaskRuntimeInformation runtimeInfo) {
            }
        };

        final JButton runButton = new JButton("Run");
        final JButton clearButton = new JButton("Clear");

        // Toggles between starting and stopping; exp and running are fields of this listener, so
        // they persist between clicks.
        runButton.addActionListener(new ActionListener() {

            private BaseExperiment exp;

            private boolean running = false;

            @Override
            public void actionPerformed(ActionEvent e) {
                if (!running) {

                    // The button stays disabled until the experiment reports that it has started,
                    // so Stop cannot be clicked before exp is assigned. The size and cell editors
                    // are hidden and Clear is disabled, so the setup cannot change during the run.
                    running = true;
                    runButton.setEnabled(false);
                    runButton.setText("Stop");

                    sizeBox.setVisible(false);
                    cellBox.setVisible(false);

                    clearButton.setEnabled(false);

                    // Clearing the selection also fires the selection listener, which disables the
                    // cell editors.
                    grid.getSelectionModel().clearSelection();

                    Runnable r = new Runnable() {

                        @Override
                        public void run() {

                            try {
                                exp = new BaseExperiment();

                                exp.setModelLocation(new URI("java://"
                                        + TumorStromaCAModel.class.getName()));

                                Rectangle bounds = setupModel.getBounds();

                                Map<String, Object> params =
                                        new HashMap<String, Object>();

                                // Copies the setup model into a flat grid, and unset cells become
                                // Ecm.getEcm(0). The flat index comes from the dimensions {width,
                                // height} and the coordinate {x, y}.
                                SquareNDGrid<ITumorStromaCell> cellGrid =
                                        new SquareNDGrid<ITumorStromaCell>(
                                                new int[] { bounds.width,
                                                        bounds.height });

                                for (int x = 0; x < bounds.width; x++) {
                                    for (int y = 0; y < bounds.height; y++) {
                                        ICell valueAt =
                                                (ICell) setupModel.getValueAt(x,
                                                        y);
                                        if (valueAt == null) {
                                            valueAt = Ecm.getEcm(0);
                                        }

                                        cellGrid.setReadOnlyCell(SquareNDGrid.convertNDimIndexTo1DimIndex(
                                                new int[] { bounds.width,
                                                        bounds.height }, new int[] {
                                                        x, y }), valueAt);
                                    }
                                }

                                params.put("INITIAL_GRID", cellGrid);

                                exp.setFixedModelParameters(params);

                                // ExperimentExecutionListener attaches demoListener to the grid
                                // observers of each simulation as it is initialized.
                                exp.getExecutionController().addExecutionListener(
                                        new ExperimentExecutionListener(
                                                demoListener));

                                exp.setComputationInstrumenterFactory(new ParameterizedFactory(
                                        new CellularAutomatonGridInstrumenterFactory()));

                                // Re-enables the button, now labelled Stop, once execution has
                                // started.
                                exp.getExecutionController().addExecutionListener(
                                        new IExperimentExecutionListener() {

                                            @Override
                                            public void simulationInitialized(
                                                    ITaskRunner taskRunner,
                                                    ComputationTaskRuntimeInformation crti) {
                                                // ignore
                                            }

                                            @Override
                                            public void simulationExecuted(
                                                    ITaskRunner taskRunner,
                                                    ComputationTaskRuntimeInformation crti,
                                                    boolean jobDone) {
                                                // ignore
                                            }

                                            @Override
                                            public void experimentExecutionStopped(
                                                    BaseExperiment experiment) {
                                                // ignore
                                            }

                                            @Override
                                            public void experimentExecutionStarted(
                                                    BaseExperiment experiment) {
                                                runButton.setEnabled(true);
                                            }
                                        });

                                // Blocks this background thread, so the restore block below runs
                                // only after execute returns.
                                exp.execute();
                            } catch (URISyntaxException ex) {
                                // cannot happen
                            }

                            // Reached after execute returns or after a URISyntaxException.
                            // Restores the controls for the next run on the event thread.
                            SwingUtilities.invokeLater(new Runnable() {

                                @Override
                                public void run() {
                                    running = false;

                                    runButton.setEnabled(true);
                                    runButton.setText("Run");
                                    sizeBox.setVisible(true);
                                    cellBox.setVisible(true);
                                    clearButton.setEnabled(true);
                                }
                            });
                        }
                    };

                    // The experiment runs off the event thread, so the window keeps repainting and
                    // Stop stays clickable.
                    new Thread(r).start();
                } else {
                    // Stop disables the button; the restore block re-enables it and resets the
                    // label after execute returns.
                    runButton.setEnabled(false);
                    exp.stop(true);
                }
            }
        });

        clearButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Empties the selection and every cell; the renderer draws nothing for the empty
                // cells.
                grid.getSelectionModel().clearSelection();
                setupModel.clear();
            }
        });

        buttons.add(runButton);
        buttons.add(clearButton);
        optionPanel.add(buttons, BorderLayout.PAGE_END);

        // The grid fills the centre and the options sit on the right.
        add(grid, BorderLayout.CENTER);
        add(optionPanel, BorderLayout.LINE_END);

    }

    /**
     * Seeds the default layout: a ring of Pcc.getPcc(0) cells one cell in from the border, with
     * one gap, and a single mass in the middle. For the default 10 by 10 bounds the ring covers
     * columns and rows 1 and 8 from index 1 to 8, the gap is at (7, 8) and the centre cell (5, 5)
     * gets Ecm.getEcm(50).
     */
    private void initGridModel(GridSetupModel setupModel) {
        Rectangle bounds = setupModel.getBounds();

        for (int x = 0; x < bounds.getWidth(); x++) {
            for (int y = 0; y < bounds.getHeight(); y++) {
                if ((((x == 1) || (x == bounds.getWidth() - 2)) && (y >= 1 && y <= bounds.getHeight() - 2))
                        || (((y == 1) || (y == bounds.getHeight() - 2)) && (x >= 1 && x <= bounds.getWidth() - 2))) {

                    setupModel.setValueAt(x, y, Pcc.getPcc(0));
                }
            }
        }

        // Replacing one wall cell with a zero-mass Ecm opens the ring at (width - 3, height - 2).
        setupModel.setValueAt((int) bounds.getWidth() - 3, (int) bounds.getHeight() - 2,
                Ecm.getEcm(0));

        // A mass of 50 equals the renderer's SCALE, so this cell draws as a full square.
        setupModel.setValueAt((int) bounds.getWidth() / 2, (int) bounds.getHeight() / 2,
                Ecm.getEcm(50));

    }

    /**
     * Makes the spinner commit each valid edit as it is typed, so change listeners fire at once.
     * This needs the spinner's default editor, whose first child is a JFormattedTextField with a
     * DefaultFormatter; any other editor fails the casts with a ClassCastException.
     */
    private void commitOnValid(JSpinner spinner) {
        JComponent comp = spinner.getEditor();
        JFormattedTextField field = (JFormattedTextField) comp.getComponent(0);
        DefaultFormatter formatter = (DefaultFormatter) field.getFormatter();
        formatter.setCommitsOnValidEdit(true);
    }
}
