package com.norvomex.json;

/**
 * The parser of {@link com.norvomex.util.JsonParser} under the name that the junk-clean screen imports.
 */
public class JsonParser extends com.norvomex.util.JsonParser {
}
