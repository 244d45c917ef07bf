egret.runEgret({renderMode: "webgl"});
