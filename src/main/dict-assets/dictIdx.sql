-- Source of src/main/assets/dictIdx.db, the dictionary's prebuilt content database (build.sh builds it).
PRAGMA page_size = 1024;
PRAGMA user_version = 1;
CREATE TEMP TABLE hw(word TEXT, tr TEXT, posg TEXT DEFAULT 'n', isName INTEGER DEFAULT 0, isHomograph INTEGER DEFAULT 0);
INSERT INTO hw(word, tr) VALUES ('apple','苹果'),('apply','申请'),('April','四月'),('art','艺术'),('ask','问'),
('baby','婴儿'),('bag','包'),('ball','球'),('bank','银行'),('book','书'),('bread','面包'),('brother','兄弟'),
('cake','蛋糕'),('call','打电话'),('camera','照相机'),('cap','帽子'),('car','汽车'),('card','卡片'),('care','关心'),
('carry','携带'),('cat','猫'),('chair','椅子'),('cheap','便宜的'),('child','孩子'),('city','城市'),('class','班级'),
('clean','干净的'),('clock','时钟'),('close','关闭'),('cloud','云'),('coat','外套'),('coffee','咖啡'),('cold','冷的'),
('color','颜色'),('come','来'),('cook','烹饪'),('cup','杯子'),('cut','切'),('day','天'),('dog','狗'),('door','门'),
('dream','梦想'),('drink','喝'),('ear','耳朵'),('egg','蛋'),('eye','眼睛'),('face','脸'),('family','家庭'),('fish','鱼'),
('flower','花'),('friend','朋友'),('game','游戏'),('garden','花园'),('give','给'),('go','去'),('green','绿色的'),
('hand','手'),('happy','快乐的'),('home','家'),('horse','马'),('ice','冰'),('idea','主意'),('island','岛'),('job','工作'),
('juice','果汁'),('key','钥匙'),('kite','风筝'),('lemon','柠檬'),('light','光'),('mango','芒果'),('milk','牛奶'),
('moon','月亮'),('mother','母亲'),('name','名字'),('night','夜晚'),('nose','鼻子'),('orange','橙子'),('open','打开'),
('pear','梨'),('pen','钢笔'),('pencil','铅笔'),('queen','女王'),('quiet','安静的'),('rain','雨'),('red','红色的'),
('river','河'),('school','学校'),('sea','海'),('sun','太阳'),('table','桌子'),('tea','茶'),('tree','树'),('umbrella','雨伞'),
('uncle','叔叔'),('village','村庄'),('voice','声音'),('water','水'),('window','窗户'),('write','写'),('year','年'),
('yellow','黄色的'),('zero','零'),('zoo','动物园');
INSERT INTO hw VALUES ('bow','弓','n',0,1),('bow','鞠躬','v',0,1),('London','伦敦','n',1,0);
UPDATE hw SET posg = 'v' WHERE word IN ('apply','ask','call','care','carry','close','come','drink','give','go','open','write');
UPDATE hw SET posg = 'n,v' WHERE word IN ('cook','cut','dream','rain');
CREATE TEMP TABLE inf(form TEXT, word TEXT, name TEXT);
INSERT INTO inf VALUES ('apples','apple','plural of'),('children','child','plural of'),('came','come','past tense of'),
('gave','give','past tense of'),('given','give','past participle of'),('goes','go','third person of'),
('gone','go','past participle of'),('went','go','past tense of'),('wrote','write','past tense of');
CREATE TEMP TABLE ph(phrase TEXT, word TEXT, tr TEXT);
INSERT INTO ph VALUES ('apple pie','apple','苹果派'),('apply for','apply','申请'),('call off','call','取消'),
('care for','care','照顾'),('cup of tea','cup','一杯茶'),('give in','give','让步'),('give up','give','放弃'),
('go on','go','继续'),('go out','go','外出'),('rain cats and dogs','rain','倾盆大雨'),('zoo keeper','zoo','动物园管理员');
CREATE TEMP TABLE ex(sentence TEXT, word TEXT, tr TEXT);
INSERT INTO ex VALUES ('I eat an apple every day.','apple','我每天吃一个苹果。'),('She likes apple juice.','apple','她喜欢苹果汁。'),
('Pineapples grow in warm places.','apple','菠萝生长在温暖的地方。'),('He will apply for the job.','apply','他将申请这份工作。'),
('The cat is sleeping.','cat','猫在睡觉。'),('Do not give up.','give','不要放弃。'),('We go to school by bus.','go','我们坐公共汽车上学。'),
('The sun is bright today.','sun','今天阳光明媚。'),('The zoo opens at nine.','zoo','动物园九点开门。');

CREATE TEMP TABLE e AS SELECT row_number() OVER (ORDER BY lower(word), posg) AS n, * FROM hw;
CREATE TABLE tEntry(XId INTEGER PRIMARY KEY, id TEXT, value TEXT, isHomograph INTEGER);
INSERT INTO tEntry SELECT n, 'e' || n, word, isHomograph FROM e;
CREATE TABLE tTranslation(XId INTEGER PRIMARY KEY, translation TEXT);
INSERT INTO tTranslation SELECT n, tr FROM e;
CREATE TABLE tOffset(XId INTEGER PRIMARY KEY, dataOffset INTEGER, dataSize INTEGER, fileName TEXT);
INSERT INTO tOffset SELECT n * 2500, (n - 1) * 1024, 1024, 'dict.dat' FROM e;
CREATE TABLE tHgXmlContent(entryId TEXT, xmlContent TEXT);
INSERT INTO tHgXmlContent SELECT 'e' || n, '<entry id="e' || n || '"><hw>' || word || '</hw><pos>' || posg || '</pos><tr>' || tr || '</tr></entry>' FROM e;
CREATE TABLE tInflection(XId INTEGER PRIMARY KEY, infgName TEXT, inflection TEXT);
INSERT INTO tInflection SELECT rowid, name, word FROM inf;

CREATE TABLE tIndex(XId INTEGER PRIMARY KEY, wordValue TEXT, translationXId INTEGER, entryXId INTEGER, offsetXId INTEGER,
    type INTEGER, refId TEXT, prtId TEXT, posg TEXT, isName INTEGER);
INSERT INTO tIndex SELECT row_number() OVER (ORDER BY lower(w), t, o), * FROM (
    SELECT word AS w, n, n, n * 2500 AS o, 0 AS t, 'r' || n, 'p' || n, posg, isName FROM e
    UNION ALL SELECT 'colour', n, n, n * 2500, 2, 'r' || n, 'p' || n, posg, 0 FROM e WHERE word = 'color'
    UNION ALL SELECT form, n, inf.rowid, n * 2500, 1, 'r' || n, 'p' || n, NULL, 0 FROM inf JOIN e USING (word));
CREATE INDEX tIndexOffset ON tIndex(offsetXId);

CREATE TABLE tPhrase(XId INTEGER PRIMARY KEY, phrase TEXT);
INSERT INTO tPhrase SELECT rowid, phrase FROM ph;
INSERT INTO tTranslation SELECT 1000 + rowid, tr FROM ph;
CREATE TABLE tPhraseIndex(XId INTEGER PRIMARY KEY, wordValue TEXT, translationXId INTEGER, phraseXId INTEGER, type INTEGER,
    offsetXId INTEGER, refId TEXT);
INSERT INTO tPhraseIndex SELECT row_number() OVER (ORDER BY phrase), phrase, 1000 + ph.rowid, ph.rowid, 3, n * 2500, 'ph' || ph.rowid
    FROM ph JOIN e USING (word);

CREATE TABLE tExample(XId INTEGER PRIMARY KEY, wordValue TEXT, translationValue TEXT, showWordValue TEXT, offsetXId INTEGER,
    entryXId INTEGER, refId TEXT);
INSERT INTO tExample SELECT row_number() OVER (ORDER BY lower(word), sentence), lower(replace(sentence, '.', '')), ex.tr, sentence,
    n * 2500, n, 'r' || n FROM ex JOIN e USING (word);

CREATE TEMP TABLE az(k, a);
WITH RECURSIVE l(k) AS (SELECT 1 UNION ALL SELECT k + 1 FROM l WHERE k < 26) INSERT INTO az SELECT k, char(96 + k) FROM l;
CREATE TABLE tAlphaSectionIndex(XId INTEGER PRIMARY KEY, alpha TEXT, indexOffset INTEGER, indexSize INTEGER,
    exampleOffset INTEGER, exampleSize INTEGER, phraseOffset INTEGER, phraseSize INTEGER);
INSERT INTO tAlphaSectionIndex SELECT k, upper(a),
    (SELECT ifnull(min(XId), 0) FROM tIndex WHERE lower(substr(wordValue, 1, 1)) = a),
    (SELECT count(*) FROM tIndex WHERE lower(substr(wordValue, 1, 1)) = a),
    (SELECT ifnull(min(x.XId), 0) FROM tExample AS x JOIN tEntry AS t ON t.XId = x.entryXId WHERE lower(substr(t.value, 1, 1)) = a),
    (SELECT count(*) FROM tExample AS x JOIN tEntry AS t ON t.XId = x.entryXId WHERE lower(substr(t.value, 1, 1)) = a),
    (SELECT ifnull(min(XId), 0) FROM tPhraseIndex WHERE substr(wordValue, 1, 1) = a),
    (SELECT count(*) FROM tPhraseIndex WHERE substr(wordValue, 1, 1) = a) FROM az;
