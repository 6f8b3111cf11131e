/* Browser side of the Baselines screens: exports, delete, progress of compare and create, the page tree
   of the create screen, the group search of the configuration screen and the export progress. */
(function () {
    'use strict';
    if (window.bslLoaded) {
        return;
    }
    window.bslLoaded = true;

    function base(el) {
        var holder = el.closest('[data-base-url]');
        return holder ? holder.getAttribute('data-base-url') : '';
    }

    function spaceKey(el) {
        return el.closest('[data-space-key]').getAttribute('data-space-key');
    }

    function rest(el, path, params) {
        return base(el) + '/rest/baselines/1.0/' + path + '?' + new URLSearchParams(params);
    }

    function uuid() {
        return crypto.randomUUID ? crypto.randomUUID() : '10000000-1000-4000-8000-100000000000'.replace(/[018]/g,
            function (c) { return (c ^ crypto.getRandomValues(new Uint8Array(1))[0] & 15 >> c / 4).toString(16); });
    }

    function send(url, body) {
        return fetch(url, {method: body ? 'POST' : 'GET', body: body, credentials: 'same-origin'}).then(function (r) {
            return r.text().then(function (text) {
                if (!r.ok) {
                    throw new Error(text || ('HTTP ' + r.status));
                }
                return text;
            });
        });
    }

    // Shows the error of a failed call; the servlets answer {"message": ...} as JSON.
    function fail(e) {
        try {
            alert(JSON.parse(e.message).message);
        } catch (notJson) {
            alert(e.message);
        }
    }

    function download(el, path) {
        if (path) {
            location.href = base(el) + path;
        } else {
            alert('The export failed.');
        }
    }

    // Polls the progress of a create or compare operation each second until it ends.
    function poll(el, operationId, out, done) {
        var timer = setInterval(function () {
            send(rest(el, 'progressService/getProgress', {operationId: operationId})).then(function (text) {
                var p = JSON.parse(text);
                out.textContent = p.isFailed ? 'Failed.' : p.percentageComplete + '%';
                if (p.isFailed || p.percentageComplete >= 100) {
                    clearInterval(timer);
                    if (done) {
                        done(p);
                    }
                }
            });
        }, 1000);
        return timer;
    }

    // Fills a list of the page tree: per page a "page" and a "with children" box and its versions.
    function loadPages(ul, url) {
        send(url).then(function (text) {
            JSON.parse(text).forEach(function (p) {
                var li = document.createElement('li');
                li.dataset.id = p.id;
                li.innerHTML = (p.hasChildren ? '<button type="button" class="bsl-tree-open">+</button> ' : '')
                    + '<label><input type="checkbox" class="bsl-page"> page</label> '
                    + '<label><input type="checkbox" class="bsl-children"> with children</label> '
                    + '<select class="bsl-version"><option value="latest">latest</option></select> <span></span>';
                li.querySelector('span').textContent = p.title;
                p.versions.forEach(function (v) {
                    li.querySelector('select').add(new Option('v' + v, String(v)));
                });
                ul.appendChild(li);
            });
        }, fail);
    }

    // Lists the groups that match the search, ten at a time, leaving out those already chosen.
    function searchGroups(box, page) {
        var select = box.closest('fieldset').querySelector('select');
        var params = new URLSearchParams({query: box.value, page: page});
        Array.prototype.forEach.call(select.options, function (o) {
            params.append('selectedGroups', o.value);
        });
        send(base(box) + '/rest/baselines/1.0/groupService/searchGroups?' + params).then(function (text) {
            var found = JSON.parse(text), list = box.closest('fieldset').querySelector('.bsl-group-results');
            var more = box.closest('fieldset').querySelector('.bsl-group-more');
            if (page === 1) {
                list.innerHTML = '';
            }
            found.groups.forEach(function (g) {
                var li = document.createElement('li');
                li.innerHTML = '<button type="button" class="bsl-group-add"></button>';
                li.firstChild.textContent = g.name;
                list.appendChild(li);
            });
            more.hidden = !found.more;
            more.dataset.page = page + 1;
        }, fail);
    }

    document.addEventListener('click', function (e) {
        var b = e.target.closest('button');
        if (!b) {
            return;
        }
        if (b.classList.contains('bsl-export')) {
            var params = {baselineName: b.dataset.baseline, spaceKey: spaceKey(b)};
            if (b.dataset.export === 'pdf') {
                send(rest(b, 'exportService/createPdfForBaseline', params)).then(function (id) {
                    if (!id) {
                        throw new Error('The export could not start.');
                    }
                    location.href = base(b) + '/plugins/servlet/baselines/export-progress?exportId=' + id;
                }).catch(fail);
            } else {
                params.separatorType = b.dataset.export;
                send(rest(b, 'exportService/createCsv', params)).then(function (path) { download(b, path); }, fail);
            }
        } else if (b.classList.contains('bsl-page-pdf')) {
            send(rest(b, 'exportService/createPdf', {pageId: b.dataset.pageId, pageVersion: b.dataset.version,
                spaceKey: spaceKey(b)})).then(function (path) { download(b, path); }, fail);
        } else if (b.classList.contains('bsl-tree-open')) {
            var li = b.parentNode, children = li.querySelector(':scope > ul');
            if (children) {
                children.hidden = !children.hidden;
            } else {
                children = li.appendChild(document.createElement('ul'));
                loadPages(children, rest(b, 'pageService/getsubpagesofpage', {pageId: li.dataset.id}));
            }
        } else if (b.classList.contains('bsl-group-more')) {
            searchGroups(b.closest('fieldset').querySelector('.bsl-group-search'), Number(b.dataset.page));
        } else if (b.classList.contains('bsl-group-add')) {
            var select = b.closest('fieldset').querySelector('select');
            select.add(new Option(b.textContent, b.textContent, true, true));
            b.parentNode.remove();
        }
    });

    document.addEventListener('submit', function (e) {
        var form = e.target;
        if (form.classList.contains('bsl-delete')) {
            e.preventDefault();
            if (confirm('Delete this baseline?')) {
                send(form.action, new URLSearchParams(new FormData(form))).then(function () {
                    location.reload();
                }, fail);
            }
        } else if (form.id === 'bsl-compare') {
            form.operationId.value = uuid();
            poll(form, form.operationId.value, document.querySelector('.bsl-progress'));
        } else if (form.id === 'bsl-config') {
            e.preventDefault();
            send(form.action, new URLSearchParams(new FormData(form, e.submitter))).then(function () {
                location.href = form.action + '?submitted=true';
            }, fail);
        } else if (form.id === 'bsl-create') {
            e.preventDefault();
            var params = new URLSearchParams(new FormData(form)), fully = [], partly = [];
            form.querySelectorAll('.bsl-tree li').forEach(function (li) {
                var page = {id: li.dataset.id, version: li.querySelector(':scope > select').value};
                if (li.querySelector(':scope > label > .bsl-children').checked) {
                    fully.push(page);
                } else if (li.querySelector(':scope > label > .bsl-page').checked) {
                    partly.push(page);
                }
            });
            if (params.get('creationType') === 'version-based') {
                params.delete('baselineDate');
                params.delete('selectAllPages');
            }
            if (fully.length) {
                params.set('fullySelectedPages', JSON.stringify(fully));
            }
            if (partly.length) {
                params.set('partiallySelectedPages', JSON.stringify(partly));
            }
            var operationId = uuid(), out = form.querySelector('.bsl-progress');
            var result = document.querySelector('.bsl-result');
            params.set('operationId', operationId);
            var timer = poll(form, operationId, out, function (p) {
                out.textContent = p.isFailed ? 'The baseline could not be created.' : 'The baseline is created.';
            });
            fetch(form.action, {method: 'POST', body: params, credentials: 'same-origin'}).then(function (r) {
                return r.json().then(function (reply) {
                    if (!r.ok) {
                        clearInterval(timer);
                    }
                    // The server escapes the message and the warnings.
                    result.innerHTML = [reply.message].concat(reply.warnings || []).join('<br>');
                });
            }).catch(fail);
        }
    });

    document.addEventListener('input', function (e) {
        if (e.target.classList.contains('bsl-group-search')) {
            searchGroups(e.target, 1);
        }
    });

    var treeHost = document.querySelector('.bsl-tree-host');
    if (treeHost) {
        send(rest(treeHost, 'pageService/renderTreeComponent', {spaceKey: spaceKey(treeHost)})).then(function (html) {
            treeHost.innerHTML = html;
            var ul = treeHost.querySelector('.bsl-tree');
            loadPages(ul, rest(ul, 'pageService/gettoplevelpagesforspace', {spaceId: ul.dataset.spaceId}));
        }, fail);
    }

    var exportProgress = document.querySelector('.bsl-export-progress');
    if (exportProgress) {
        var exportTimer = setInterval(function () {
            send(rest(exportProgress, 'exportService/getProcess', {exportId: exportProgress.dataset.exportId}))
                .then(function (text) {
                    var p = JSON.parse(text);
                    if (p.isCompletedSuccessfully) {
                        clearInterval(exportTimer);
                        exportProgress.innerHTML = 'Done: <a>download the PDF</a>';
                        exportProgress.querySelector('a').href = p.status;
                    } else if (p.percentageComplete >= 100) {
                        clearInterval(exportTimer);
                        exportProgress.textContent = 'The export failed: ' + p.status;
                    } else {
                        exportProgress.textContent = p.percentageComplete + '% (' + p.currentCount + ' of '
                            + p.total + ') ' + (p.status || '');
                    }
                });
        }, 1000);
    }
})();
