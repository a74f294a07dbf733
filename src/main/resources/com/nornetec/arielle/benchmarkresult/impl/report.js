// Renders the result JSON (resultData, set by index.html) as plain headings and tables.
(function (data) {
  var report = document.getElementById('report');

  function add(tag, text, className) {
    var el = document.createElement(tag);
    if (text !== undefined && text !== null) el.textContent = text;
    if (className) el.className = className;
    report.appendChild(el);
    return el;
  }

  function row(table, name, value, className) {
    var tr = table.insertRow();
    var nameCell = tr.insertCell();
    nameCell.textContent = name;
    if (className) nameCell.className = className;
    tr.insertCell().textContent = value;
  }

  function section(title, items) {
    if (!items || !items.length) return;
    add('h2', title);
    var table = add('table');
    items.forEach(function (item) {
      if (Array.isArray(item.value)) {
        row(table, item.name, '');
        item.value.forEach(function (c) { row(table, c.name, c.value, 'child'); });
      } else {
        row(table, item.name, item.value);
        (item.children || []).forEach(function (c) { row(table, c.name, c.value, 'child'); });
      }
    });
  }

  if (data.title) add('h1', data.title);
  add('h2', data.header);
  if (data.score) add('div', data.score, 'score');
  if (data.name) add('p', data.name);
  if (data.description) add('p', data.description);
  if (data.error) add('p', data.error, 'error');
  section('Scores', (data.subScores || []).map(function (s) {
    return { name: s.name, value: s.value + (s.unit ? ' ' + s.unit : '') };
  }));
  section('Result details', data.resultDetails);
  section('Settings', data.settings);
  section('OpenCL', data.openCLs);
  section('CPU', data.cpuInfo);
  section('GPU', data.gpuInfo);
  section('General', data.generalInfo);
})(resultData);
