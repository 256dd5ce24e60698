<p>Shop: Hello, ${name}! ${config.name}</p>
