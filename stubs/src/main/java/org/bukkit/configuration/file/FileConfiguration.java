// Stand-in for the Bukkit API: the top-level keys of a YAML file, over defaults; SnakeYAML reads and writes it.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

public class FileConfiguration {
	private final Map<String, Object> values = new LinkedHashMap<>();
	private final Map<String, Object> defaults = new LinkedHashMap<>();
	private final Options options = new Options();

	public static class Options {
		private boolean copyDefaults;

		/** Whether save writes the defaults too. */
		public Options copyDefaults(boolean value) {
			copyDefaults = value;
			return this;
		}
	}

	public Options options() {
		return options;
	}

	/**
	 * The source's values are copied at this moment; Bukkit keeps the source itself as the
	 * defaults, so later changes to it show through.
	 */
	public void setDefaults(FileConfiguration source) {
		defaults.putAll(source.values);
	}

	/** A null value removes the key. */
	public void set(String path, Object value) {
		if (value == null) {
			values.remove(path);
		} else {
			values.put(path, value);
		}
	}

	/**
	 * Each path is one top-level key here; Bukkit splits a path at dots into nested sections, so
	 * "a.b" reads key b inside a.
	 */
	private Object get(String path) {
		return values.containsKey(path) ? values.get(path) : defaults.get(path);
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	/** A new list, empty when the key is missing. */
	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		if (get(path) instanceof List<?> items) {
			for (Object item : items) {
				if (item != null) {
					list.add(item.toString());
				}
			}
		}
		return list;
	}

	public boolean getBoolean(String path) {
		return get(path) instanceof Boolean value && value;
	}

	public int getInt(String path) {
		return get(path) instanceof Number value ? value.intValue() : 0;
	}

	public long getLong(String path) {
		return get(path) instanceof Number value ? value.longValue() : 0;
	}

	public void load(File file) throws FileNotFoundException, IOException, InvalidConfigurationException {
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			load(reader);
		}
	}

	public void load(Reader reader) throws InvalidConfigurationException {
		Object data;
		try {
			data = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
		} catch (YAMLException e) {
			throw new InvalidConfigurationException(e.getMessage());
		}
		if (data != null && !(data instanceof Map)) {
			throw new InvalidConfigurationException("The top level is not a map");
		}
		values.clear();
		if (data != null) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
				values.put(String.valueOf(entry.getKey()), entry.getValue());
			}
		}
	}

	/** Creates missing parent folders. */
	public void save(File file) throws IOException {
		Map<String, Object> out = new LinkedHashMap<>();
		if (options.copyDefaults) {
			out.putAll(defaults);
		}
		out.putAll(values);
		DumperOptions dumperOptions = new DumperOptions();
		dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getAbsoluteFile().getParentFile().mkdirs();
		Files.writeString(file.toPath(), new Yaml(dumperOptions).dump(out));
	}
}
