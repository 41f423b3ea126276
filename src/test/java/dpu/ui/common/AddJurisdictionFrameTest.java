/*
 * Drives the real AddJurisdictionFrame through its static widgets on the Swing event thread,
 * against a database reset before each test and reached through db.properties. The helpers type(),
 * selectCountry() and saveEnabled() wrap each widget access in onEdt. label() reads the frame's
 * private validation labels by reflection, and row() reads back what a save wrote. A modal message
 * dialog is handled by clickAndReadMessage, which clicks later on the event thread and polls with
 * waitFor. Windows left open by one test are disposed after it, so later scans of open windows see
 * only their own.
 */
package dpu.ui.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dpu.beans.admin.JurisdictionBean;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Start, validation, save, update and cancel through the real frame on the tests' database (src/test/resources/db.properties).
 */
class AddJurisdictionFrameTest {

    /**
     * Holds the instance under test. label() reads its private labels, and tests check its
     * isDisplayable() after closing it. The input widgets are static, so they are read through the
     * class instead.
     */
    private AddJurisdictionFrame frame;

    @BeforeEach
    void fillDatabase() throws Exception {
        // Jurisdiction rows go first because they carry a country_id that refers to country. The
        // seed gives the dropdown three countries after "Select". It also gives the taken values:
        // id 10, name Ohio, IFA OH and country 3.
        sql("DELETE FROM jurisdiction", "DELETE FROM country",
                "INSERT INTO country VALUES (1, 'Canada'), (2, 'Mexico'), (3, 'Usa')",
                "INSERT INTO jurisdiction VALUES (10, 'Ohio', 'OH', 3, 1.50)");
    }

    @AfterEach
    void closeWindows() throws Exception {
        // Runs on the event thread and waits for it to finish, so no frame or dialog survives into
        // the next test's Frame.getFrames() or Window.getWindows() scan.
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
    }

    @Test
    void mainOpensTheFormWithTheCountriesAfterSelect() throws Exception {
        // main is called from the test thread, so the frame appears asynchronously; waitFor polls
        // until a showing frame with this title exists.
        AddJurisdictionFrame.main(new String[0]);
        Frame shown = waitFor(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f.isShowing() && "Add Jurisdiction".equals(f.getTitle())) {
                    return f;
                }
            }
            return null;
        });
        assertTrue(shown instanceof AddJurisdictionFrame);
        onEdt(() -> {
            // Four items: the "Select" placeholder plus the three seeded countries, Canada at
            // index 1 and Usa at index 3.
            assertEquals(4, AddJurisdictionFrame.ddlCountryAddJurisdiction.getItemCount());
            assertEquals("Select", AddJurisdictionFrame.ddlCountryAddJurisdiction.getItemAt(0));
            assertEquals("Canada", AddJurisdictionFrame.ddlCountryAddJurisdiction.getItemAt(1));
            assertEquals("Usa", AddJurisdictionFrame.ddlCountryAddJurisdiction.getItemAt(3));
            assertFalse(AddJurisdictionFrame.btnSaveAddJurisdiction.isEnabled());
            return null;
        });
    }

    @Test
    void saveTurnsOnOnlyWhenEveryFieldPasses() throws Exception {
        openAddForm();
        type(AddJurisdictionFrame.txtJurisdictionIdAddJurisdiction, "11");
        type(AddJurisdictionFrame.txtJurisdictionNameAddJurisdiction, "Texas");
        type(AddJurisdictionFrame.txtJurisdictionIFAAddJurisdiction, "TX");
        // Index 1 is Canada. The road tax field is still empty, so save must stay off.
        selectCountry(1);
        assertFalse(saveEnabled());
        type(AddJurisdictionFrame.txtRoadTaxAddJurisdiction, "2.5");
        assertEquals("", label("lblRoadTaxAddJurisdictionFrameValidation"));
        assertTrue(saveEnabled());
        // Adding "x" to a value that just passed must both set the label and switch save back off.
        type(AddJurisdictionFrame.txtRoadTaxAddJurisdiction, "2.5x");
        assertEquals("Invalid Value..!", label("lblRoadTaxAddJurisdictionFrameValidation"));
        assertFalse(saveEnabled());
    }

    @Test
    void eachFieldShowsItsRuleAndWhatIsTaken() throws Exception {
        openAddForm();
        type(AddJurisdictionFrame.txtJurisdictionIdAddJurisdiction, "");
        assertEquals("Left Empty..!", label("lblJurisdictionIdAddJurisdictionFrameValidation"));
        type(AddJurisdictionFrame.txtJurisdictionIdAddJurisdiction, "1a");
        assertEquals("Only Numerics Allowed..!", label("lblJurisdictionIdAddJurisdictionFrameValidation"));
        // 10 passes the numeric rule but is the seeded row's id, so it is reported as taken.
        type(AddJurisdictionFrame.txtJurisdictionIdAddJurisdiction, "10");
        assertEquals("Already Taken", label("lblJurisdictionIdAddJurisdictionFrameValidation"));
        type(AddJurisdictionFrame.txtJurisdictionNameAddJurisdiction, "Ohio2");
        assertEquals("Only Alphabets Allowed..!", label("lblJurisdictionNameAddJurisdictionFrameValidation"));
        type(AddJurisdictionFrame.txtJurisdictionNameAddJurisdiction, "Ohio");
        assertEquals("Already Taken", label("lblJurisdictionNameAddJurisdictionFrameValidation"));
        // A single space counts as empty, as Validations.isEmpty treats whitespace.
        type(AddJurisdictionFrame.txtJurisdictionIFAAddJurisdiction, " ");
        assertEquals("Left Empty..!", label("lblJurisdictionIFAAddJurisdictionFrameValidation"));
        type(AddJurisdictionFrame.txtJurisdictionIFAAddJurisdiction, "OH");
        assertEquals("Already Taken", label("lblJurisdictionIFAAddJurisdictionFrameValidation"));
        // Index 3 is Usa, whose country_id 3 already has the seeded Ohio row, so choosing it is
        // flagged as taken.
        selectCountry(3);
        assertEquals("Already Taken", label("lblCountryAddJurisdictionFrameValidation"));
        selectCountry(0);
        assertEquals("Choose any option..", label("lblCountryAddJurisdictionFrameValidation"));
        assertFalse(saveEnabled());
    }

    @Test
    void saveStoresTheJurisdictionAndCloses() throws Exception {
        openAddForm();
        type(AddJurisdictionFrame.txtJurisdictionIdAddJurisdiction, "11");
        type(AddJurisdictionFrame.txtJurisdictionNameAddJurisdiction, "Texas");
        type(AddJurisdictionFrame.txtJurisdictionIFAAddJurisdiction, "TX");
        // Index 2 is Mexico, which row(11) expects to find stored as country_id 2.
        selectCountry(2);
        type(AddJurisdictionFrame.txtRoadTaxAddJurisdiction, "2.75");
        assertEquals("Jurisdiction Saved Successfully", clickAndReadMessage(AddJurisdictionFrame.btnSaveAddJurisdiction));
        // The frame disposes itself after a successful save.
        assertFalse(onEdt(() -> frame.isDisplayable()));
        // Expects "Texas,TX,2,2.75": name, IFA, country id, then the road tax with trailing zeros
        // stripped.
        assertEquals("Texas,TX,2,2.75", row(11));
    }

    @Test
    void updateWritesTheEditedFieldsToTheRow() throws Exception {
        JurisdictionBean bean = new JurisdictionBean();
        bean.setJurisdictionId(10);
        bean.setJurisdictionName("Ohio");
        // The frame is built from a bean that holds only an id and a name and is never shown. The
        // fields are set directly, without key events, so no validation runs before the click.
        frame = onEdt(() -> new AddJurisdictionFrame(bean));
        onEdt(() -> {
            assertEquals("10", AddJurisdictionFrame.txtJurisdictionIdAddJurisdiction.getText());
            assertEquals("Ohio", AddJurisdictionFrame.txtJurisdictionNameAddJurisdiction.getText());
            assertEquals("Update", AddJurisdictionFrame.btnSaveAddJurisdiction.getText());
            AddJurisdictionFrame.txtJurisdictionNameAddJurisdiction.setText("Ohioan");
            AddJurisdictionFrame.txtJurisdictionIFAAddJurisdiction.setText("OHN");
            AddJurisdictionFrame.txtRoadTaxAddJurisdiction.setText("3.25");
            return null;
        });
        assertEquals("Jurisdiction Updated Successfully", clickAndReadMessage(AddJurisdictionFrame.btnSaveAddJurisdiction));
        // country_id stays 3, the seeded value, because neither the bean nor the test chooses a
        // country.
        assertEquals("Ohioan,OHN,3,3.25", row(10));
    }

    @Test
    void updateFlagsOnlyOtherRowsAsTaken() throws Exception {
        // Adds a second row, so the update form can be shown to accept row 10's own id, name and
        // IFA while rejecting Utah's name.
        sql("INSERT INTO jurisdiction VALUES (12, 'Utah', 'UT', 3, 1.00)");
        JurisdictionBean bean = new JurisdictionBean();
        bean.setJurisdictionId(10);
        bean.setJurisdictionName("Ohio");
        frame = onEdt(() -> {
            AddJurisdictionFrame f = new AddJurisdictionFrame(bean);
            f.setVisible(true);
            return f;
        });
        type(AddJurisdictionFrame.txtJurisdictionIdAddJurisdiction, "10");
        type(AddJurisdictionFrame.txtJurisdictionNameAddJurisdiction, "Ohio");
        type(AddJurisdictionFrame.txtJurisdictionIFAAddJurisdiction, "OH");
        assertEquals("", label("lblJurisdictionIdAddJurisdictionFrameValidation"));
        assertEquals("", label("lblJurisdictionNameAddJurisdictionFrameValidation"));
        assertEquals("", label("lblJurisdictionIFAAddJurisdictionFrameValidation"));
        assertTrue(saveEnabled());
        type(AddJurisdictionFrame.txtJurisdictionNameAddJurisdiction, "Utah");
        assertEquals("Already Taken", label("lblJurisdictionNameAddJurisdictionFrameValidation"));
        assertFalse(saveEnabled());
    }

    @Test
    void cancelClosesTheFormAndSwitchesSaveOff() throws Exception {
        openAddForm();
        onEdt(() -> {
            // Save is forced on first, so the later assertion shows that cancel itself turns it
            // off.
            AddJurisdictionFrame.btnSaveAddJurisdiction.setEnabled(true);
            AddJurisdictionFrame.btnCancelAddJurisdiction.doClick();
            return null;
        });
        assertFalse(onEdt(() -> frame.isDisplayable()));
        assertFalse(saveEnabled());
    }

    @Test
    void closeButtonClosesOnlyTheForm() throws Exception {
        openAddForm();
        onEdt(() -> {
            // WINDOW_CLOSING is the event a title-bar close button sends; only this frame's
            // disposal is checked afterwards.
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            return null;
        });
        assertFalse(onEdt(() -> frame.isDisplayable()));
    }

    private void openAddForm() throws Exception {
        frame = onEdt(() -> {
            AddJurisdictionFrame f = new AddJurisdictionFrame();
            f.setVisible(true);
            return f;
        });
    }

    private static void type(JTextField field, String text) throws Exception {
        onEdt(() -> {
            field.setText(text);
            // setText fires document events but no key events, so this synthetic KEY_RELEASED
            // gives key-release listeners the keystroke a user would have made. It has no
            // modifiers and an undefined key code and character.
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_UNDEFINED, KeyEvent.CHAR_UNDEFINED));
            return null;
        });
    }

    private static void selectCountry(int index) throws Exception {
        onEdt(() -> {
            // Selecting by index fires the combo box's selection events just as a user's pick
            // would.
            AddJurisdictionFrame.ddlCountryAddJurisdiction.setSelectedIndex(index);
            return null;
        });
    }

    private static boolean saveEnabled() throws Exception {
        return onEdt(() -> AddJurisdictionFrame.btnSaveAddJurisdiction.isEnabled());
    }

    private String label(String name) throws Exception {
        // Reflection is used because the validation labels are private instance fields. The name
        // must match the declared field exactly, or getDeclaredField throws NoSuchFieldException.
        java.lang.reflect.Field field = AddJurisdictionFrame.class.getDeclaredField(name);
        field.setAccessible(true);
        return onEdt(() -> ((JLabel) field.get(frame)).getText());
    }

    /**
     * Clicks the button, waits for the modal message dialog, reads its text and closes it.
     */
    private static String clickAndReadMessage(JButton button) throws Exception {
        // invokeLater rather than invokeAndWait: the modal dialog holds doClick on the event
        // thread until it is disposed, and only this thread can dispose it.
        SwingUtilities.invokeLater(button::doClick);
        JDialog dialog = waitFor(() -> {
            for (Window window : Window.getWindows()) {
                // Takes the first showing JDialog, which is the window a JOptionPane message
                // dialog opens in.
                if (window instanceof JDialog && window.isShowing()) {
                    return (JDialog) window;
                }
            }
            return null;
        });
        String message = String.valueOf(optionPane(dialog).getMessage());
        // Disposing the dialog ends its modal loop, so the click handler can continue, for example
        // to close the frame.
        SwingUtilities.invokeAndWait(dialog::dispose);
        return message;
    }

    private static JOptionPane optionPane(Container container) {
        // Searches the component tree depth first and returns the first JOptionPane found, or null
        // if there is none.
        for (Component component : container.getComponents()) {
            if (component instanceof JOptionPane) {
                return (JOptionPane) component;
            }
            if (component instanceof Container) {
                JOptionPane pane = optionPane((Container) component);
                if (pane != null) {
                    return pane;
                }
            }
        }
        return null;
    }

    private static <T> T onEdt(Callable<T> call) throws Exception {
        // Single-element arrays carry the result and the failure out of the lambda, which may only
        // capture effectively final locals.
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = call.call();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        // A checked or runtime exception from the call is rethrown unwrapped on the calling
        // thread. Errors such as a failed assertion are not caught here, so invokeAndWait reports
        // them wrapped.
        if (failure[0] != null) {
            throw failure[0];
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    private static <T> T waitFor(Callable<T> lookup) throws Exception {
        // Up to 100 lookups, each run on the event thread, 100 ms apart: about ten seconds before
        // giving up.
        for (int i = 0; i < 100; i++) {
            T found = onEdt(lookup);
            if (found != null) {
                return found;
            }
            Thread.sleep(100);
        }
        // Thrown as an AssertionError, so a window that never shows fails the test instead of
        // erroring.
        throw new AssertionError("not shown in time");
    }

    private static String row(int id) throws Exception {
        try (Connection connection = connect(); Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("SELECT jurisdiction_name, ifa_jurisdiction, country_id, road_tax"
                     + " FROM jurisdiction WHERE jurisdiction_id = " + id)) {
            // Fails the test when no row has this id.
            assertTrue(rs.next());
            return rs.getString(1) + "," + rs.getString(2) + "," + rs.getInt(3) + "," + rs.getBigDecimal(4).stripTrailingZeros();
        }
    }

    private static void sql(String... statements) throws Exception {
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            // Runs the statements in order on one connection; the first one that fails throws and
            // skips the rest.
            for (String each : statements) {
                statement.execute(each);
            }
        }
    }

    private static Connection connect() throws Exception {
        Properties settings = new Properties();
        // Loads db.url, db.user and db.password from the classpath resource each time; every call
        // opens a new connection, which the caller closes.
        try (InputStream in = AddJurisdictionFrameTest.class.getResourceAsStream("/db.properties")) {
            settings.load(in);
        }
        return DriverManager.getConnection(settings.getProperty("db.url"), settings.getProperty("db.user"),
                settings.getProperty("db.password"));
    }
}
