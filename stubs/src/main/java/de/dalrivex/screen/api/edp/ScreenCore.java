/* Stand-in for the maker's EDP library and the ERP behind it (not the real ones), written from Screen Merger's calls. */
package de.dalrivex.screen.api.edp;

import de.dalrivex.ceks.jedp.EDPSession;
import de.dalrivex.screen.model.schema.VartabEntry;
import de.dalrivex.screen.model.schema.Variables;
import de.dalrivex.screen.model.screen.DatabaseId;
import de.dalrivex.screen.model.screen.impl.DatabaseIdImpl;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Reads a screen's information and variable table from the ERP through an EDP session. The ERP's data for screen
 * number N: {@code screen_N} with the keys database (number:group), names (number name:group name), priorities,
 * fields and tableFields (lists separated by commas).
 */
public class ScreenCore {
    private final EDPSession session;

    public ScreenCore(EDPSession session, boolean flag) {
        this.session = session;
    }

    /** One entry for each priority that the ERP lists for the screen; empty when the ERP has no such screen. */
    public List<ScreenInformation> readInformations(int screenNumber, IProgressMonitor monitor) {
        Properties data = session.readData("screen_" + screenNumber);
        List<ScreenInformation> informations = new ArrayList<>();
        if (data == null) {
            return informations;
        }
        String[] database = data.getProperty("database", "0:0").split(":");
        String[] names = data.getProperty("names", ":").split(":", 2);
        for (String priority : list(data, "priorities")) {
            DatabaseIdImpl id = new DatabaseIdImpl();
            id.setScreenNumber(screenNumber);
            id.setPriority(priority);
            id.setNumber(Integer.parseInt(database[0].trim()));
            id.setGroup(Integer.parseInt(database[1].trim()));
            id.setNumberName(names[0]);
            id.setGroupName(names[1]);
            informations.add(new ScreenInformation(id, session.getVariableLanguage().getLangCode()));
        }
        return informations;
    }

    /** Adds the screen's fields and table fields to the given variables. */
    public void readVariables(Variables variables, String language, DatabaseId screenId, IProgressMonitor monitor) {
        Properties data = session.readData("screen_" + screenId.getScreenNumber());
        if (data == null) {
            return;
        }
        for (String key : List.of("fields", "tableFields")) {
            for (String name : list(data, key)) {
                VartabEntry entry = new VartabEntry();
                entry.setName(name);
                entry.setTableEntry(key.equals("tableFields"));
                variables.getEntries().add(entry);
            }
        }
    }

    private static List<String> list(Properties data, String key) {
        return Arrays.stream(data.getProperty(key, "").split(","))
                .map(String::trim)
                .filter(value -> !value.isEmpty())
                .toList();
    }
}
