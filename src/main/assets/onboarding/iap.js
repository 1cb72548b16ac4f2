// Called by the app with each store price: shows the value in the element of that id.
function setIAPValues(key, value) {
    var element = document.getElementById(key);
    if (element) {
        element.textContent = value;
    }
}
