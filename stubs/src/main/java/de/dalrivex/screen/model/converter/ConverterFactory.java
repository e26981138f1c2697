/* Stand-in for the maker's screen model library (not the real one), written from Screen Merger's calls. */
package de.dalrivex.screen.model.converter;

/** Hands the converters to a {@link MessageContext}; the stand-in needs none. */
public class ConverterFactory {
}
