/* Stand-in for the maker's screen model library (not the real one): the base of all model classes. */
package de.dalrivex.screen.model;

import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/** A real EObject of the stand-in's {@link ModelPackage}, with typed access to its features by name. */
public abstract class ModelObject extends DynamicEObjectImpl {
    protected ModelObject() {
        eSetClass(ModelPackage.eClassOf(getClass()));
    }

    @SuppressWarnings("unchecked")
    protected <T> T get(String feature) {
        return (T) eGet(eClass().getEStructuralFeature(feature));
    }

    protected void set(String feature, Object value) {
        eSet(eClass().getEStructuralFeature(feature), value);
    }
}
