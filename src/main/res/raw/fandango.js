/*
 * Shared page script: the page protocol with the native side (window.bridge).
 * Load: bridge.webViewReady(url). Native calls fmMain.initialize(json) -> the page keeps the
 * settings and answers bridge.onInitializeComplete(url); native calls fmMain.update() -> the page
 * draws what its bridge calls return and answers bridge.onUpdateComplete(url).
 * A page defines window.page = { render: function () {...}, onShow: ..., onProductStateChanged: ... }.
 */
var fmSettings = {};

function has(name) {
    return window.bridge && typeof window.bridge[name] === 'function';
}

function call(name) {
    if (!has(name)) return null;
    return window.bridge[name].apply(window.bridge, Array.prototype.slice.call(arguments, 1));
}

function callJson(name) {
    var text = call.apply(null, arguments);
    if (!text) return null;
    try { return JSON.parse(text); } catch (e) { return null; }
}

function el(id) {
    return document.getElementById(id);
}

function text(s) {
    return String(s === undefined || s === null ? '' : s)
        .replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/"/g, '&quot;');
}

/**
 * Every test of a product state, from the test data that provides it.
 */
function allTests(state) {
    var tests = [];
    ((state && state.benchmarks) || []).forEach(function (dlc) { tests = tests.concat(dlc.tests || []); });
    return tests;
}

var fmMain = {
    initialize: function (json) {
        try { fmSettings = typeof json === 'string' ? JSON.parse(json) : (json || {}); } catch (e) { fmSettings = {}; }
        if (window.page && page.onInitialize) page.onInitialize(fmSettings);
        call('onInitializeComplete', location.href);
    },
    update: function () {
        if (window.page && page.render) page.render();
        call('onUpdateComplete', location.href);
    },
    pageShow: function (index) {
        if (window.page && page.onShow) page.onShow(index);
    },
    onHistoryKeyActivated: function (key) {
        if (window.page && page.onHistoryKey) page.onHistoryKey(key);
    }
};

var fmAdapter = {
    onProductStateChanged: function () {
        if (window.page && page.onProductStateChanged) page.onProductStateChanged();
    },
    showErrorDialog: function (title, message) {
        var box = el('fm-error');
        if (!box) {
            box = document.createElement('div');
            box.id = 'fm-error';
            box.className = 'dialog';
            document.body.appendChild(box);
        }
        box.innerHTML = '<h2>' + text(title) + '</h2><p>' + text(message) + '</p>' +
            '<button onclick="this.parentNode.style.display=\'none\'">OK</button>';
        box.style.display = 'block';
    }
};

window.addEventListener('load', function () {
    if (has('webViewReady')) {
        call('webViewReady', location.href);
    } else {
        // A screen whose bridge is its own activity has no page protocol: draw at once.
        fmMain.initialize('{}');
        fmMain.update();
    }
});
