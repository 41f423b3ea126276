/*
 * Subclasses DefaultTableModel without adding or overriding anything, so it behaves exactly like
 * it.
 */
package dpu.ui.common.helper;

import javax.swing.table.DefaultTableModel;

public class MyDefaultTableModel extends DefaultTableModel {
}
