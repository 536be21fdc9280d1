/*
 * A table cell renderer that shows Date values as text in the given SimpleDateFormat pattern,
 * using the table's font and colours. A focused cell gets an orange border, and a selected cell
 * uses the table's selection colours.
 */
package de.cynotia.util;

import java.awt.Color;
import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class DateCellRenderer implements TableCellRenderer {
    private SimpleDateFormat formatter;
    
    public DateCellRenderer(String pattern) {
       formatter=new SimpleDateFormat(pattern);
    }
    
    @Override
	public Component getTableCellRendererComponent(JTable table, Object value,
                         boolean isSelected, boolean hasFocus, int row, int column) {
        // A new label is built on every call and is never reused.
        JLabel renderedComp=new JLabel();
        // The class must match exactly, so Date subclasses and any other value render as an empty
        // label.
        if (value != null && value.getClass()==Date.class) {
           renderedComp.setText(formatter.format((Date)value));
        }
        renderedComp.setOpaque(true);
        renderedComp.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        renderedComp.setFont(table.getFont());
        renderedComp.setForeground(table.getForeground());
        renderedComp.setBackground(table.getBackground());
     
        // Focus is checked before selection, so a focused selected cell keeps the normal colours
        // with an orange border.
        if (hasFocus){
            renderedComp.setForeground(table.getForeground());
            renderedComp.setBackground(table.getBackground());
            renderedComp.setBorder(BorderFactory.createLineBorder(Color.orange));
        } else if (isSelected) {
        	renderedComp.setBackground(table.getSelectionBackground());
        	renderedComp.setForeground(table.getSelectionForeground());
        }
 
        return renderedComp;
    }
}
