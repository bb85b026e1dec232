/*
 * Draws one grid cell: a light gray square for a Pcc, and a black rounded square whose area grows
 * with an Ecm's concentration, plus a numeric label. Selected cells also get a red outline. Any
 * other value, including null, draws only that outline when selected.
 */
package org.dormelix.demo.diffusion;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.SwingUtilities;

import org.dormelix.gui.visualization.grid.AbstractGridCellRenderer;
import org.dormelix.gui.visualization.grid.Grid2D;
import org.evralix.tumorstroma.model.Ecm;
import org.evralix.tumorstroma.model.Pcc;

/**
 * 
 * Renderer for tumor stroma grid cells.
 * 
 */
final class TumorStromaGridCellRenderer extends AbstractGridCellRenderer {

  /**
   * Scale factor, concentration values are divided by to get into good range
   * for drawing.
   */
  public static final double SCALE = 50;

  private static final Color MATRIX_COLOR = Color.black;

  /**
   * constructor
   */
  public TumorStromaGridCellRenderer() {
  }

    @Override
    public void draw(Grid2D sender, Graphics g, int x, int y, int width,
            int height, Shape shape, int cellX, int cellY, Object value,
            boolean isSelected, boolean hasFocus) {

        if (value instanceof Pcc) {
            g.setColor(Color.LIGHT_GRAY);
            g.fillRect(x, y, width, height);
        } else if (value instanceof Ecm) {
            // The side factor is the square root of concentration over SCALE, so the area is
            // proportional to it: 50 gives 1, a full cell, and 12.5 gives 0.5. With width 20 that
            // square starts at x + 10 - 5 and is 10 wide; values above SCALE draw larger than the
            // cell.
            double size = Math.sqrt(((Ecm) value).getConcentration() / SCALE);
            g.setColor(MATRIX_COLOR);
            g.fillRoundRect((int) (x + width / 2 - width / 2 * size),
                    (int) (y + height / 2 - height / 2 * size),
                    (int) (width * size), (int) (height * size), width / 5,
                    height / 5);

            boolean showCText = true;

            if (showCText) {
                double conc = ((Ecm) value).getConcentration();

                String text = String.format("%.3f", conc);

                // The label is skipped when the concentration rounds to zero at three decimals, as
                // any value below 0.0005 does. Otherwise it is drawn at a quarter of the cell
                // height over a translucent white box.
                if (!String.format("%.3f", (float) 0).equals(text)) {

                    g.setFont(g.getFont().deriveFont(height / 4f));
                    g.setColor(new Color(255, 255, 255, 220));
                    g.fillRect(x, y,
                            SwingUtilities.computeStringWidth(
                                    g.getFontMetrics(), text) + 3,
                            g.getFontMetrics().getHeight() + 3);
                    g.setColor(Color.BLACK);

                    g.drawString(text, x + 1, y + g.getFontMetrics().getHeight());
                }
            }

        }

        if (isSelected) {
            g.setColor(Color.RED);
            // Using width - 1 and height - 1 keeps the outline inside the cell's area.
            g.drawRect(x, y, width - 1, height - 1);
        }
    }
}
