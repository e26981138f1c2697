/* Stand-in for the maker's screen model library (not the real one): the EMF package of all model classes. */
package de.dalrivex.screen.model;

import de.dalrivex.screen.model.core.AccessType;
import de.dalrivex.screen.model.core.Cell;
import de.dalrivex.screen.model.core.Column;
import de.dalrivex.screen.model.core.Frame;
import de.dalrivex.screen.model.core.FrameType;
import de.dalrivex.screen.model.core.GridLayout;
import de.dalrivex.screen.model.core.NotebookLayout;
import de.dalrivex.screen.model.core.NotebookPane;
import de.dalrivex.screen.model.core.SplitPane;
import de.dalrivex.screen.model.core.Table;
import de.dalrivex.screen.model.core.impl.TextAreaInputImpl;
import de.dalrivex.screen.model.messages.MessageEntry;
import de.dalrivex.screen.model.schema.VartabEntry;
import de.dalrivex.screen.model.schema.Variables;
import de.dalrivex.screen.model.screen.MenuItem;
import de.dalrivex.screen.model.screen.Popup;
import de.dalrivex.screen.model.screen.Popups;
import de.dalrivex.screen.model.screen.Screen;
import de.dalrivex.screen.model.screen.impl.DatabaseIdImpl;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * The one EPackage of the model, built once at run time. Its factory creates the typed model classes, so that
 * {@code EcoreUtil.copy} and loading a screen file give typed objects.
 */
public final class ModelPackage {
    public static final EPackage INSTANCE = EcoreFactory.eINSTANCE.createEPackage();
    private static final Map<EClass, Supplier<EObject>> CLASSES = new HashMap<>();
    private static final EcorePackage ECORE = EcorePackage.eINSTANCE;

    static {
        INSTANCE.setName("screen");
        INSTANCE.setNsPrefix("screen");
        INSTANCE.setNsURI("http://www.dalrivex.de/screen/model");
        INSTANCE.setEFactoryInstance(new EFactoryImpl() {
            @Override
            public EObject create(EClass eClass) {
                return CLASSES.get(eClass).get();
            }
        });
        EClass element = eClass("Element", null);
        EClass container = eClass("ElementContainer", null, element);
        EClass hasMessage = eClass("HasMessage", null);
        EClass messageEntry = eClass("MessageEntry", MessageEntry::new);
        EClass vartabEntry = eClass("VartabEntry", VartabEntry::new);
        EClass cell = eClass("Cell", Cell::new, container);
        EClass pane = eClass("NotebookPane", NotebookPane::new, container, hasMessage);
        EClass frame = eClass("Frame", Frame::new, container);
        EClass connected = eClass("ConnectedElement", null, element);
        EClass gridLayout = eClass("GridLayout", GridLayout::new, element);
        EClass notebookLayout = eClass("NotebookLayout", NotebookLayout::new, element);
        EClass variables = eClass("Variables", Variables::new);
        EClass screen = eClass("Screen", Screen::new);
        EClass popups = eClass("Popups", Popups::new);
        EClass popup = eClass("Popup", Popup::new);
        EClass menuItem = eClass("MenuItem", MenuItem::new);
        EClass databaseId = eClass("DatabaseId", DatabaseIdImpl::new);
        eClass("Table", Table::new, container);
        eClass("Column", Column::new, container, hasMessage);
        eClass("SplitPane", SplitPane::new, container);
        eClass("TextAreaInput", TextAreaInputImpl::new, connected);

        containment(container, "elements", element, true);
        containment(hasMessage, "label", messageEntry, false);
        attributes(messageEntry, ECORE.getEString(), "key", "labelValue", "viewLanguage");
        attributes(vartabEntry, ECORE.getEString(), "name");
        attributes(vartabEntry, ECORE.getEBoolean(), "tableEntry");
        attributes(pane, ECORE.getEString(), "scope");
        attributes(frame, enumType(FrameType.class), "frameType");
        attributes(frame, ECORE.getEInt(), "index");
        attributes(frame, ECORE.getEString(), "customHelp");
        containment(connected, "variable", vartabEntry, false);
        attributes(connected, ECORE.getEString(), "scope");
        attributes(connected, enumType(AccessType.class), "accessType").setDefaultValueLiteral(AccessType.ANY.name());
        attributes(connected, ECORE.getEBoolean(), "required");
        attributes(connected, ECORE.getEInt(), "dimX", "dimY");
        containment(gridLayout, "cells", cell, true);
        containment(notebookLayout, "notebookPanes", pane, true);
        containment(variables, "entries", vartabEntry, true);
        containment(screen, "frames", frame, true);
        containment(screen, "popups", popups, false);
        containment(screen, "id", databaseId, false);
        // The variables come from the ERP, never from or into a screen file.
        containment(screen, "variables", variables, false).setTransient(true);
        attributes(screen, ECORE.getEString(), "viewLanguage");
        containment(popups, "popup", popup, true);
        attributes(popup, ECORE.getEString(), "id");
        containment(popup, "menuItems", menuItem, true);
        containment(menuItem, "variable", vartabEntry, false);
        attributes(databaseId, ECORE.getEInt(), "screenNumber", "number", "group");
        attributes(databaseId, ECORE.getEString(), "priority", "numberName", "groupName");
        attributes(databaseId, ECORE.getEBoolean(), "standard");
    }

    private ModelPackage() {
    }

    /** The EClass of a typed model class: its simple name without a trailing "Impl". */
    static EClass eClassOf(Class<?> modelClass) {
        return (EClass) INSTANCE.getEClassifier(modelClass.getSimpleName().replaceFirst("Impl$", ""));
    }

    private static EClass eClass(String name, Supplier<EObject> constructor, EClass... superTypes) {
        EClass eClass = EcoreFactory.eINSTANCE.createEClass();
        eClass.setName(name);
        eClass.setAbstract(constructor == null);
        eClass.getESuperTypes().addAll(List.of(superTypes));
        INSTANCE.getEClassifiers().add(eClass);
        CLASSES.put(eClass, constructor);
        return eClass;
    }

    private static EDataType enumType(Class<? extends Enum<?>> enumClass) {
        EDataType type = EcoreFactory.eINSTANCE.createEDataType();
        type.setName(enumClass.getSimpleName());
        type.setInstanceClass(enumClass);
        INSTANCE.getEClassifiers().add(type);
        return type;
    }

    private static EAttribute attributes(EClass owner, EClassifier type, String... names) {
        EAttribute attribute = null;
        for (String name : names) {
            attribute = EcoreFactory.eINSTANCE.createEAttribute();
            attribute.setName(name);
            attribute.setEType(type);
            owner.getEStructuralFeatures().add(attribute);
        }
        return attribute;
    }

    private static EReference containment(EClass owner, String name, EClass type, boolean many) {
        EReference reference = EcoreFactory.eINSTANCE.createEReference();
        reference.setName(name);
        reference.setEType(type);
        reference.setContainment(true);
        reference.setUpperBound(many ? -1 : 1);
        owner.getEStructuralFeatures().add(reference);
        return reference;
    }
}
