<p>FreeMarker: Hello, ${name}! ${config.name} ${config.version}</p>
