/* Stand-in for the maker's screen model library (not the real one), written from Screen Merger's calls. */
package de.dalrivex.screen.model.core;

/** A column of a {@link Table}: it holds the field's connected element. */
public class Column extends ElementContainer implements HasMessage {
}
