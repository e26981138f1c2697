/* Stand-in for the maker's screen file library (not the real one), written from Screen Merger's calls. */
package de.dalrivex.screen.api.xml;

import de.dalrivex.screen.model.ModelPackage;
import de.dalrivex.screen.model.schema.Variables;
import de.dalrivex.screen.model.screen.Screen;
import java.io.File;
import java.io.IOException;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

/** Reads and writes a screen directory's one file, {@code screen.xml}: the screen as EMF XMI. */
public class XmlFileManager {
    private static final String SCREEN_FILE = "screen.xml";

    /** Loads {@code <directory>/screen.xml} and attaches the given variables to its screen. */
    public ScreenContainer readScreenContainer(Variables variables, String directory) {
        File file = new File(directory, SCREEN_FILE);
        Resource resource = resource(file);
        try {
            resource.load(null);
        } catch (IOException | RuntimeException e) {
            throw new IllegalArgumentException("Cannot read screen file '" + file + "': " + e.getMessage(), e);
        }
        if (resource.getContents().isEmpty() || !(resource.getContents().get(0) instanceof Screen screen)) {
            throw new IllegalArgumentException("Screen file '" + file + "' holds no screen.");
        }
        screen.setVariables(variables);
        return new ScreenContainer(screen, new ScreenIndex(screen));
    }

    /** Writes the container's screen to {@code <baseDirectory>/screen_<screenId>/<priority>/screen.xml}. */
    public void writeScreenContainer(
            ScreenContainer container, String baseDirectory, boolean createDirectories, boolean overwrite)
            throws IOException {
        ScreenIndex index = container.getIndex();
        File directory = new File(baseDirectory, "screen_" + index.getScreenId() + "/" + index.getPriority());
        File file = new File(directory, SCREEN_FILE);
        if (file.exists() && !overwrite) {
            throw new IOException("'" + file + "' exists already.");
        }
        if (createDirectories && !directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create directory '" + directory + "'.");
        }
        XMIResourceImpl resource = resource(file);
        resource.setEncoding("UTF-8");
        resource.getContents().add(container.getScreen());
        resource.save(null);
    }

    private static XMIResourceImpl resource(File file) {
        ResourceSet resourceSet = new ResourceSetImpl();
        resourceSet.getPackageRegistry().put(ModelPackage.INSTANCE.getNsURI(), ModelPackage.INSTANCE);
        XMIResourceImpl resource = new XMIResourceImpl(URI.createFileURI(file.getAbsolutePath()));
        resourceSet.getResources().add(resource);
        return resource;
    }
}
