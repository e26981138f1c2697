/* Stand-in for the maker's screen model library (not the real one), written from Screen Merger's calls. */
package de.dalrivex.screen.model.schema;

public class SchemaFactory {
    public static final SchemaFactory eINSTANCE = new SchemaFactory();

    public Variables createVariables() {
        return new Variables();
    }
}
