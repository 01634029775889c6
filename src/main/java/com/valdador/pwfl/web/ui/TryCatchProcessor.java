/*
 * Wraps each JavaScript resource in a self-invoking function whose body runs the script inside
 * try/catch. An exception thrown while one fragment loads is handed to Logger.error with the
 * resource URI, and the rest of the bundle keeps running. A leading line comment also carries the
 * URI.
 */
package com.valdador.pwfl.web.ui;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import org.apache.commons.io.IOUtils;

import ro.isdc.wro.model.resource.Resource;
import ro.isdc.wro.model.resource.processor.ResourcePreProcessor;

/**
 * Processor wraps script with try-catch block that logs error from catched exception.
 *
 */
public class TryCatchProcessor implements ResourcePreProcessor {

    @Override
    public void process(Resource resource, Reader reader, Writer writer) throws IOException {
        try {
            String name = resource.getUri();
            String script = IOUtils.toString(reader);

            writer.write("\n//");
            writer.write(name);

            writer.write("\n(function(){");
            writer.write("try {");
            writer.write("\n");
            writer.write(script);
            writer.write("\n} catch(error){");
            writer.write("\n    Logger.error('Fragment [");
            writer.write(name);
            writer.write("] loading error:', error);");
            writer.write("\n}");
            writer.write("})();");

        } finally {
            // Both streams are closed even when reading or writing throws.
            reader.close();
            writer.close();
        }
    }

}
