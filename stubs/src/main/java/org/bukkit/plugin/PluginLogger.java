/* Stand-in for the Paper/Bukkit API (stubs/, not the real server): a plugin's logger, whose lines the stand-in prints behind the plugin's name. */
package org.bukkit.plugin;

import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public final class PluginLogger extends Logger {

    public PluginLogger(String pluginName, Consumer<String> out) {
        super(pluginName, null);
        setUseParentHandlers(false);
        addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.accept("[" + pluginName + "] " + record.getLevel() + ": " + record.getMessage()
                        + (record.getThrown() == null ? "" : " " + record.getThrown()));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }
}
