// powitanie wtyczki
var greeting = "witaj";
window.pluginGreeting = greeting
