/* Stand-in for the maker's EDP library and the ERP behind it (not the real ones), written from Screen Merger's calls. */
package de.dalrivex.ceks.jedp;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Properties;

/**
 * A session to the ERP. There is no server: the session connects to the client directory, and the ERP's data are
 * read from files below it ({@code <clientDir>/erp/<name>.properties}).
 */
public class EDPSession {
    private File clientDir;
    private String logFile;
    private EDPMessageListener errorMessageListener = message -> { };
    private EDPMessageListener statusMessageListener = message -> { };
    private EDPVariableLanguage variableLanguage = EDPVariableLanguage.GERMAN;

    public void beginSession(EDPConnectionProperties properties, DefaultEDPCredentialsProvider credentials) {
        connect(properties.getClientDir(), properties.getHost() + ":" + properties.getPort(), properties.getDescription());
    }

    public void beginSessionLocal(String clientDir, String password, String description) {
        connect(clientDir, "<local>", description);
    }

    private void connect(String directory, String server, String description) {
        File dir = new File(directory);
        if (!dir.isDirectory()) {
            String message = "EDP session to " + server + " failed: the client directory '" + directory
                    + "' does not exist.";
            errorMessageListener.messageReceived(message);
            throw new IllegalStateException(message);
        }
        clientDir = dir;
        status("EDP session '" + description + "' opened to " + server + " for " + dir.getAbsolutePath());
    }

    public boolean isConnected() {
        return clientDir != null;
    }

    public void endSession() {
        status("EDP session to " + clientDir.getAbsolutePath() + " ended");
        clientDir = null;
    }

    /** The ERP's data of the given name, or null when the ERP has none; fails when the session is not connected. */
    public Properties readData(String name) {
        if (!isConnected()) {
            throw new IllegalStateException("The EDP session is not connected.");
        }
        File file = new File(clientDir, "erp/" + name + ".properties");
        if (!file.isFile()) {
            status("No ERP data " + name);
            return null;
        }
        Properties data = new Properties();
        try (FileReader reader = new FileReader(file)) {
            data.load(reader);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read ERP data " + file, e);
        }
        status("Read ERP data " + name);
        return data;
    }

    private void status(String message) {
        statusMessageListener.messageReceived(message);
        if (logFile != null) {
            try {
                Files.writeString(Path.of(logFile), message + System.lineSeparator(),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                errorMessageListener.messageReceived("Cannot write EDP log " + logFile + ": " + e.getMessage());
            }
        }
    }

    public void loggingOn(String path) {
        logFile = path;
    }

    public void loggingOff() {
        logFile = null;
    }

    public void setErrorMessageListener(EDPMessageListener listener) {
        errorMessageListener = listener;
    }

    public void setStatusMessageListener(EDPMessageListener listener) {
        statusMessageListener = listener;
    }

    public EDPVariableLanguage getVariableLanguage() {
        return variableLanguage;
    }

    public void setVariableLanguage(EDPVariableLanguage variableLanguage) {
        this.variableLanguage = variableLanguage;
    }

    // The stand-in transfers no field values, so the value modes below change nothing.

    public void setBoolMode(int mode) {
    }

    public void setDateMode(int mode) {
    }

    public void setDecimalPoint(int mode) {
    }

    public void setEnumMode(int mode) {
    }

    public void setNumberMode(int mode) {
    }

    public void setVerwMode(int mode) {
    }

    public void setFTMode(EDPFTextMode mode) {
    }

    public void setEKSLanguage(String language) {
    }
}
