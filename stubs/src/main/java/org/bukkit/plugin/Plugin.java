/* Stand-in for the Paper/Bukkit API (stubs/, not the real server): a loaded plugin. */
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

public interface Plugin {

    String getName();

    File getDataFolder();

    InputStream getResource(String filename);

    Logger getLogger();
}
