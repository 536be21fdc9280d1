/*
 * Header renderer that draws a column title with an up or down arrow icon, chosen from the
 * ascending flag of the SortableJTable it renders for. One label instance is reused for each cell
 * it paints, so each call resets text, icon and layout.
 */
package de.cynotia.util.tablesorting;

import de.cynotia.util.ImageHandler;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class SortableJTableHeaderRenderer extends JLabel implements TableCellRenderer {

    private static final long serialVersionUID = 1L;
    /**
     * Icons are loaded once and shared by all renderer instances.
     */
    private static final ImageIcon sortAscendingIcon = ImageHandler.loadImageIcon("pics/sortAscending.gif");
    private static final ImageIcon sortDescendingIcon = ImageHandler.loadImageIcon("pics/sortDescending.gif");
    private static final int ICON_TEXT_GAP = 8; 
    
    // je nachdem ob die Spalte modelseitig auf- oder absteigend sortiert ist,
    // wird ein Pfeil nach
    // oben oder unten angezeigt.

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // value must be non-null and table must be a SortableJTable, or this throws.
        setText(value.toString());
        if (((SortableJTable) table).ascending) {
            setIcon(sortAscendingIcon);
        } else {
            setIcon(sortDescendingIcon);
        }
        setIconTextGap(ICON_TEXT_GAP);
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        setHorizontalAlignment(SwingConstants.CENTER);
        // LEADING puts the text before the icon, 8 pixels apart, with both centred in the header
        // cell.
        setHorizontalTextPosition(SwingConstants.LEADING);

        return this;
    }
    
    /* Workaroundings, weil die Zelle sonst repaintet wird 
     * @see javax.swing.JComponent#validate()
     */
    @Override
    public void validate() {}
    
    @Override
    public void revalidate() {}
    
    @Override
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {}
    
    @Override
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {}
}
